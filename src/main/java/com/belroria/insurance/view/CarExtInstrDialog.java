/*
 * Translucent, title-less dialog that shows the dialog_car_ext_instur layout and closes either on
 * a tap outside it or on the iv_ok image.
 */
package com.belroria.insurance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belroria.carinternet.R;

public class CarExtInstrDialog extends Dialog {
   
    private ImageView iv_ok;

    public CarExtInstrDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_car_ext_instur, null);
    	
    	setContentView(view);
    	
    	setCanceledOnTouchOutside(true);
    	
    	iv_ok = (ImageView)view.findViewById(R.id.iv_ok);

    	// The click only dismisses the dialog; nothing is reported back to the caller.
    	iv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
    
}
