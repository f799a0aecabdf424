/*
 * Lets the user set voice prompt options: a master switch, three topic switches, two numeric
 * limits and two three-way choices of stored long values. onCreate binds the views, attaches
 * listeners and reads each stored setting through Deeper.preferences with a default. It then calls
 * initDate, which sets the switch images, section visibility, field text and selections from those
 * fields. Taps go to onClick, which flips the matching flag or picks an option, updates the views,
 * stages the value on Deeper.editor and commits once at its end. The two EditTexts instead commit
 * on every text change, through the same editor.
 */
package com.belroria.carinternet.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.BaseActivityMonitorService;
import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.ToastUtils;

public class VoiceSettingActivity extends BaseActivityMonitorService implements View.OnClickListener{

	private String TAG = "VoiceSettingActivity";  
	
	/**
	 * Switch states, stored under the keys voice_status, voice_fire_status, voice_speed_status and
	 * voice_tired_status; they stay true until onCreate loads the stored values.
	 */
	private boolean isVoice = true;
	private boolean isFire = true;
	private boolean isSpeed = true;
	private boolean isTime = true;
	
	/**
	 * Numbers loaded in onCreate, used only to fill the EditTexts in initDate; typing never
	 * updates them.
	 */
	private int int_speed;
	private int int_ratio;
	
	/**
	 * Stored choice for each option group, compared by value against the constants below in
	 * initDate.
	 */
	private long l_remind;
	private long l_interval;
	
	/**
	 * Allowed values: l_two is 150, l_three is 210 and l_four is 240, and the second group holds
	 * 15, 30 and 45. Stored values are matched against these exactly, so changing one means a
	 * value saved earlier matches no option.
	 */
	private long l_two = 2*60 + 30;
	private long l_three = 3*60 + 30;
	private long l_four = 4*60;
	private long l_fifteen = 15;  
	private long l_thirty = 30;
	private long l_forty_five = 45; 
	
	/**
	 * Sections shown or hidden as a group: layout_type, layout_fire, layout_speed and layout_time
	 * by the master switch, layout1 and layout2 by the speed switch, layout3 and layout4 by the
	 * time switch.
	 */
	private LinearLayout layout_fire,layout_speed,layout_time,layout3,layout4;  
	private RelativeLayout layout_type,layout1,layout2;
	
	private ImageView iv_back,iv_voice,iv_fire,iv_speed,iv_time;
	private EditText et_speed,et_ratio;
	private TextView tv_two,tv_three,tv_four,tv_fifteen,tv_thirty,tv_forty_five,textView1,textView2,textView3,textView4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_fire = (ImageView) findViewById(R.id.iv_fire);
		iv_speed = (ImageView) findViewById(R.id.iv_speed);
		iv_time = (ImageView) findViewById(R.id.iv_time); 
		
		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		layout_fire = (LinearLayout) findViewById(R.id.layout_fire);
		layout_speed = (LinearLayout) findViewById(R.id.layout_speed);
		layout_time = (LinearLayout) findViewById(R.id.layout_time);
		
		et_speed = (EditText) findViewById(R.id.et_speed);
		et_ratio = (EditText) findViewById(R.id.et_ratio);
		
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
		tv_four = (TextView) findViewById(R.id.tv_four);
		tv_fifteen = (TextView) findViewById(R.id.tv_fifteen);
		tv_thirty = (TextView) findViewById(R.id.tv_thirty);
		tv_forty_five = (TextView) findViewById(R.id.tv_forty_five);
		
		textView1 = (TextView) findViewById(R.id.tv_textView1);
		textView2 = (TextView) findViewById(R.id.tv_textView2);
		textView3 = (TextView) findViewById(R.id.tv_textView3);
		textView4 = (TextView) findViewById(R.id.tv_textView4);
		
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);    
		
		// Each change saves the whole field at once with commit, so the stored value follows every
		// intermediate state. Typing "1", "12", "120" saves 1, 12, then 120. Clearing the field
		// saves nothing and keeps the previous number, showing a toast instead.
		et_speed.addTextChangedListener(new TextWatcher() {// 添加文字变化事件
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if(text.toString().length()>0){
					Deeper.editor.putInt("voice_speed", Integer.parseInt(text.toString())).commit();
				}else{
					ToastUtils.showStringToast(getApplicationContext(), "超速峰值设置不能为空");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// Same pattern as the speed field, under the key voice_ratio.
		et_ratio.addTextChangedListener(new TextWatcher() {// 添加文字变化事件

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if(text.toString().length()>0){
					Deeper.editor.putInt("voice_ratio", Integer.parseInt(text.toString())).commit();
				}else{
					ToastUtils.showStringToast(getApplicationContext(), "超速比率设置不能为空"); 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override   
			public void afterTextChanged(Editable editable) {
			}
		});
		
		// One listener serves all clickable views; onClick tells them apart by id.
		iv_back.setOnClickListener(this);
		iv_voice.setOnClickListener(this);   
		iv_fire.setOnClickListener(this);
		iv_speed.setOnClickListener(this);
		iv_time.setOnClickListener(this);
		
		tv_two.setOnClickListener(this);
		tv_three.setOnClickListener(this);
		tv_four.setOnClickListener(this);
		
		tv_fifteen.setOnClickListener(this);
		tv_thirty.setOnClickListener(this);
		tv_forty_five.setOnClickListener(this);
		
		// Defaults apply only to keys that have never been written: all switches on, speed 120,
		// ratio 20, and the first option of each group.
		isVoice = Deeper.preferences.getBoolean("voice_status", true);
		isFire = Deeper.preferences.getBoolean("voice_fire_status", true);
		isSpeed = Deeper.preferences.getBoolean("voice_speed_status", true); 
		isTime = Deeper.preferences.getBoolean("voice_tired_status", true);  
		 
		int_speed = Deeper.preferences.getInt("voice_speed", 120);
		int_ratio = Deeper.preferences.getInt("voice_ratio", 20); 
		
		l_remind = Deeper.preferences.getLong("voice_remind", l_two);
		l_interval = Deeper.preferences.getLong("voice_interval", l_fifteen); 
		
		// Runs after the watchers are attached, so the setText calls in initDate fire them and
		// write the loaded numbers straight back.
		initDate();    
	}

	/**
	 * Sets the views from the fields and writes nothing itself, apart from the watcher writes that
	 * setText triggers. Each switch shows voice_on or voice_off and shows or hides its section.
	 */
	private void initDate(){
		if(isVoice){
			iv_voice.setImageResource(R.drawable.voice_on);
			layout_type.setVisibility(View.VISIBLE);
			layout_fire.setVisibility(View.VISIBLE);
			layout_speed.setVisibility(View.VISIBLE);
		}else{
			iv_voice.setImageResource(R.drawable.voice_off);
			layout_type.setVisibility(View.GONE);
			layout_fire.setVisibility(View.GONE); 
			layout_speed.setVisibility(View.GONE); 
			layout_time.setVisibility(View.GONE); 
		}
		
		// The topic switches are applied from their own flags, whatever the value of isVoice.
		if(!isFire){
			iv_fire.setImageResource(R.drawable.voice_off); 
			textView1.setVisibility(View.GONE); 
			textView2.setVisibility(View.GONE); 
		}else{
			iv_fire.setImageResource(R.drawable.voice_on);
			textView1.setVisibility(View.VISIBLE); 
			textView2.setVisibility(View.VISIBLE); 
		}  
		
		if(!isSpeed){ 
			iv_speed.setImageResource(R.drawable.voice_off);
			layout1.setVisibility(View.GONE); 
			layout2.setVisibility(View.GONE);   
		}else{
			iv_speed.setImageResource(R.drawable.voice_on);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE); 
		}  
		
		if(!isTime){
			iv_time.setImageResource(R.drawable.voice_off); 
			textView3.setVisibility(View.GONE); 
			textView4.setVisibility(View.GONE);  
			layout3.setVisibility(View.GONE);     
			layout4.setVisibility(View.GONE);    
		}else{
			iv_time.setImageResource(R.drawable.voice_on);
			textView3.setVisibility(View.VISIBLE); 
			textView4.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);     
			layout4.setVisibility(View.VISIBLE);
		}
		
		// String concatenation converts the numbers; for example, int_speed 120 becomes "120", and
		// the watcher stores 120 again.
		et_speed.setText(int_speed + "");
		et_ratio.setText(int_ratio + "");
		
		// One option is selected only when the stored value equals a constant; a value that
		// matches none leaves all three selection states as they were.
		if(l_remind == l_two){  
			tv_two.setSelected(true); 
			tv_three.setSelected(false);
			tv_four.setSelected(false);     
		}else if(l_remind == l_three){
			tv_two.setSelected(false); 
			tv_three.setSelected(true);
			tv_four.setSelected(false);   
		}else if(l_remind == l_four){
			tv_two.setSelected(false); 
			tv_three.setSelected(false);
			tv_four.setSelected(true); 
		}  
    
		if(l_interval == l_fifteen){
			tv_fifteen.setSelected(true);
			tv_thirty.setSelected(false);
			tv_forty_five.setSelected(false);
		}else if(l_interval == l_thirty){  
			tv_fifteen.setSelected(false);
			tv_thirty.setSelected(true); 
			tv_forty_five.setSelected(false);   
		}else if(l_interval == l_forty_five){ 
			tv_fifteen.setSelected(false);
			tv_thirty.setSelected(false);
			tv_forty_five.setSelected(true); 
		}   
	} 

 
	@Override
	public void onClick(View v) {
		
		// Each branch only stages its change on Deeper.editor. The single commit after the switch
		// saves it, and it also runs for iv_back and for unknown ids, where nothing new is staged.
		switch (v.getId()) {  
		case R.id.iv_back:  
			finish();
			break; 

		// The old flag value picks the view change before the flag flips, so the views match the
		// new state. For example, isVoice true hides the four sections, then becomes false, and
		// false is stored.
		case R.id.iv_voice:
			if(isVoice){
				iv_voice.setImageResource(R.drawable.voice_off);  
				layout_type.setVisibility(View.GONE);
				layout_fire.setVisibility(View.GONE); 
				layout_speed.setVisibility(View.GONE); 
				layout_time.setVisibility(View.GONE); 
			}else{
				iv_voice.setImageResource(R.drawable.voice_on);
				layout_type.setVisibility(View.VISIBLE);
				layout_fire.setVisibility(View.VISIBLE);
				layout_speed.setVisibility(View.VISIBLE);
				layout_time.setVisibility(View.VISIBLE); 
			} 
			// Flips the flag; this has the same effect as isVoice = !isVoice.
			isVoice = isVoice ? false : true;
			Deeper.editor.putBoolean("voice_status", isVoice); 
			break;
		case R.id.iv_fire: 
			if(isFire){
				iv_fire.setImageResource(R.drawable.voice_off);  
				textView1.setVisibility(View.GONE); 
				textView2.setVisibility(View.GONE); 
			}else{
				iv_fire.setImageResource(R.drawable.voice_on); 
				textView1.setVisibility(View.VISIBLE);
				textView2.setVisibility(View.VISIBLE); 
			} 
			isFire = isFire ? false : true;  
			Deeper.editor.putBoolean("voice_fire_status", isFire); 
			break; 
		case R.id.iv_speed:
			if(isSpeed){
				iv_speed.setImageResource(R.drawable.voice_off); 
				layout1.setVisibility(View.GONE); 
				layout2.setVisibility(View.GONE);   
			}else{
				iv_speed.setImageResource(R.drawable.voice_on);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE); 
			} 
			isSpeed = isSpeed ? false : true;  
			Deeper.editor.putBoolean("voice_speed_status", isSpeed);
			break;
		case R.id.iv_time:
			if(isTime){
				iv_time.setImageResource(R.drawable.voice_off);
				textView3.setVisibility(View.GONE); 
				textView4.setVisibility(View.GONE);  
				layout3.setVisibility(View.GONE);     
				layout4.setVisibility(View.GONE);    
			}else{
				iv_time.setImageResource(R.drawable.voice_on);
				textView3.setVisibility(View.VISIBLE); 
				textView4.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);     
				layout4.setVisibility(View.VISIBLE);
			} 
			isTime = isTime ? false : true;  
			Deeper.editor.putBoolean("voice_tired_status", isTime); 
			break;
			 
		// Radio-style group: choosing one option clears the other two and stores its constant, so
		// tv_three stores 210 under voice_remind. l_remind is not updated here and keeps the value
		// loaded in onCreate.
		case R.id.tv_two:
			tv_two.setSelected(true); 
			tv_three.setSelected(false);
			tv_four.setSelected(false);   
			Deeper.editor.putLong("voice_remind", l_two);
			break; 
		case R.id.tv_three:
			tv_two.setSelected(false); 
			tv_three.setSelected(true);
			tv_four.setSelected(false);   
			Deeper.editor.putLong("voice_remind", l_three);
			break;
		case R.id.tv_four:
			tv_two.setSelected(false); 
			tv_three.setSelected(false);
			tv_four.setSelected(true); 
			Deeper.editor.putLong("voice_remind", l_four);
			
			break;
			
		// Same pattern for voice_interval, storing 15, 30 or 45; l_interval also keeps its loaded
		// value.
		case R.id.tv_fifteen:
			tv_fifteen.setSelected(true);
			tv_thirty.setSelected(false);
			tv_forty_five.setSelected(false); 
			Deeper.editor.putLong("voice_interval", l_fifteen);
			
			break;
		case R.id.tv_thirty:
			tv_fifteen.setSelected(false);
			tv_thirty.setSelected(true); 
			tv_forty_five.setSelected(false);  
			Deeper.editor.putLong("voice_interval", l_thirty);
			break;
		case R.id.tv_forty_five:
			tv_fifteen.setSelected(false);
			tv_thirty.setSelected(false);
			tv_forty_five.setSelected(true); 
			Deeper.editor.putLong("voice_interval", l_forty_five); 
			break;
			 
		default:
			break;
		}
		// Saves whatever the branch staged; without it the switch and option changes above would
		// only be staged, not saved.
		Deeper.editor.commit();   
	}
	
	 
}
