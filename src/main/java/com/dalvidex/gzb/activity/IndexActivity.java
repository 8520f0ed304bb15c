/*
 * Hosts four tab fragments in one container and keeps a bottom bar in step with the tab being
 * shown. vgBar, textIconBar and fragments are parallel arrays indexed 0 to 3, so tapping bar i
 * swaps in fragment i and recolors the bar. Back is handled here: the first press shows a hint,
 * and a second press within two seconds closes the screen.
 */
package com.dalvidex.gzb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.fragment.ExplorerFragment;
import com.dalvidex.gzb.fragment.HomeFragment;
import com.dalvidex.gzb.fragment.MarketFragment;
import com.dalvidex.gzb.fragment.MineFragment;
import com.dalvidex.gzb.utils.Hint;

import java.util.ArrayList;

public class IndexActivity extends FragmentActivity implements
		View.OnClickListener 
{
	int screenwidth;
	LinearLayout main_lay;
	/**
	 * Holds a pair of icon glyphs per tab: index 0 is drawn when the tab is not selected, index 1
	 * when it is.
	 */
	String[][] textIconBar;
	ViewGroup[] vgBar;
	ArrayList<Fragment> fragments;
	FragmentTransaction transaction;
	int currenttab = -1;
	ImageView image_over;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		initView();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back never reaches super.onKeyDown; exitApplication decides what happens instead.
        if(keyCode == KeyEvent.KEYCODE_BACK){  
            exitApplication();
            return false;  
        }else{  
           return super.onKeyDown(keyCode, event);
        }       
    }  
    /**
     * Static, so this flag and its reset handler are shared by every instance of this activity.
     */
    static boolean isExit = false;
    static Handler handler = new Handler()
    {  
        @Override  
        public void handleMessage(Message msg) {  
        	isExit = false;  
        }  
    };  
    private void exitApplication()
    {
    	if(isExit){
    		this.finish();
    	}else{
    		isExit = true;
    		Hint.Short(this, "再按一次返回键退出");
    		handler.sendEmptyMessageDelayed(0, 2000);
    	}
    }
	
	private void initView() 
	{
		vgBar = new ViewGroup[]{
				(ViewGroup)findViewById(R.id.vg_home),(ViewGroup)findViewById(R.id.vg_invest),
				(ViewGroup)findViewById(R.id.vg_explorer),(ViewGroup)findViewById(R.id.vg_mine)
		};
		textIconBar = new String[][]{
				{"\uE61C","\uE61D"},{"\uE627","\uE626"},{"\uE632","\uE633"},{"\uE613","\uE612"}
		};
		
		fragments = new ArrayList<Fragment>();	
		fragments.add(new HomeFragment());
		fragments.add(new MarketFragment());
		fragments.add(new ExplorerFragment());
		fragments.add(new MineFragment());
		
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fg_container, fragments.get(0));
		transaction.commit();
		// Tab 0's fragment is committed just above, so the bar is set to show tab 0 as selected to
		// match it.
		onSelectFragment(0);
	}
	public void onSelectFragment(int index){
		String icon,color;
		TextView iconview;
		TextView titleview;
		for(int i=0;i<vgBar.length;i++){
			// Each bar group must have the icon TextView as child 0 and the title TextView as
			// child 1.
			iconview = (TextView)vgBar[i].getChildAt(0);
			titleview = (TextView)vgBar[i].getChildAt(1);
			if(i==index){
				// The color resources are read as strings and parsed by Color.parseColor, so they
				// must be in a form it accepts, such as "#RRGGBB".
				icon = textIconBar[i][1];color = getResources().getString(R.color.project);
			}else{
				icon = textIconBar[i][0];color = getResources().getString(R.color.gray);
			}
			// Tabs whose icon already matches are skipped, so only the tabs whose state changes
			// are recolored.
			if(!icon.equals(iconview.getText())){
				iconview.setText(icon);
				iconview.setTextColor(Color.parseColor(color));
				titleview.setTextColor(Color.parseColor(color));
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Matches bars by view id, and tapping the current tab still replaces its fragment. A
		// click on any other view falls through to App.onCommonClick.
		for (int i = 0; i < vgBar.length; i++) { 
			if(vgBar[i].getId()==v.getId()){
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fg_container, fragments.get(i));
				transaction.commit();
				onSelectFragment(i);
				return;
			}
		} 
		App.onCommonClick(this, v);
	}

}
