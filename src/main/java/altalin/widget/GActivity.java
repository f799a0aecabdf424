/*
 * Activity base that sets the map SDK's static sdcardDir to the cache path FileUtils gives for
 * this context, then builds its views through initLayout and handles their clicks itself; the back
 * button cancels and closes.
 */
package altalin.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.MapsInitializer;
import com.belroria.carinternet.R;
import com.belroria.navigation.utils.FileUtils;

public class GActivity extends Activity implements View.OnClickListener
{
	public Context	mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		MapsInitializer.sdcardDir = FileUtils.getMapSdCacheDir(mContext);
		initLayout(savedInstanceState);
	}
	
	public void	initLayout(Bundle savedInstanceState)
	{
		setViewOnClickListener(R.id.imageButtonBack);
	}

	public void setViewOnClickListener(int id)
	{
		// Ids missing from the current layout are skipped instead of failing.
		View vw = findViewById(id);
		if (vw != null)
			vw.setOnClickListener(this);
	}
	
	public void setViewOnClickListener(View parent, int id)
	{
		View vw = parent.findViewById(id);
		if (vw != null)
			vw.setOnClickListener(this);
	}

	@Override
	public void onClick(View vw)
	{
		switch (vw.getId())
		{
			case R.id.imageButtonBack:
			{
				// A caller that started this activity for a result sees it as cancelled.
				setResult(RESULT_CANCELED);
				this.finish();
				break;
			}
		}
	}

}
