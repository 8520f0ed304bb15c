/*
 * Shows four money figures from the cached "summary" object inside a refresh layout, and sends
 * taps on two row containers to App.onCommonClick. onCreateView inflates the layout, binds the
 * views and fills the figures from the cache. It then installs refresh and load listeners that
 * only clear their own spinner after a fixed delay, so this fragment never reloads the figures
 * itself. onClick depends on vg_hold and vg_trade having been bound with this fragment as their
 * listener in onCreateView.
 */
package com.dalvidex.gzb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.widget.RefreshLayout;

import org.json.JSONObject;

public class OnlineFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Assigned and read only in onCreateView, from the cached "summary" entry.
	 */
	JSONObject summaryObject;
	
	TextView textZaitoubenjin;
	TextView textDaishoulixi;
	TextView textLeijitouzi;
	TextView textLeijishouyi;
	   RefreshLayout myRefreshListView;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        parseSavedInstanceState(savedInstanceState);
	    }//onCreate

	    /**
	     * Writes nothing into outState.
	     */
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	    }//onSaveInstanceState

	    /**
	     * The body is empty, so its calls from onCreate and onCreateView restore nothing.
	     */
	    public void parseSavedInstanceState(Bundle savedInstanceState) {
	    }//parseSavedInstanceState
	    
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	parseSavedInstanceState(savedInstanceState);
	    	View view=inflater.inflate(R.layout.activity_online,container, false);
	    	myRefreshListView =(RefreshLayout) view.findViewById(R.id.main);
	    	 textZaitoubenjin=(TextView)view.findViewById(R.id.text_zaitoubenjin);
	    	 textDaishoulixi=(TextView)view.findViewById(R.id.text_daishoulixi);
	    	 textLeijitouzi=(TextView)view.findViewById(R.id.text_leijitouzi);
	    	 textLeijishouyi=(TextView)view.findViewById(R.id.text_leijishouyi);
	    	 
	    	vg_hold=(LinearLayout)view.findViewById(R.id.vg_holdlist);
	    	vg_hold.setOnClickListener(this);
	    	vg_trade=(LinearLayout)view.findViewById(R.id.vg_trade);
	    	vg_trade.setOnClickListener(this);
	    	
	    	// One try covers all four fields, so the first failure stops the rest. For example, a
	    	// missing "zongzichan" key makes getString throw after the first two texts are set,
	    	// and textLeijitouzi and textLeijishouyi keep their layout text. Each shown value gets
	    	// the fixed "元" suffix.
	    	try {
	    		summaryObject = Cache.readObject("summary", true);
		    		textDaishoulixi.setText(Encoder.moneyNumber(summaryObject.getString("daishoulixi"))+"元");
		    		textZaitoubenjin.setText(Encoder.moneyNumber(summaryObject.getString("zaitoubenjin"))+"元");
		    		textLeijitouzi.setText(Encoder.moneyNumber(summaryObject.getString("zongzichan"))+"元");
		    		textLeijishouyi.setText(Encoder.moneyNumber(summaryObject.getString("yishoulixi"))+"元");
	    	}catch (Exception e) {
    			e.printStackTrace();
    		}
	    	

			
			// Pull-to-refresh only hides its spinner after 1000 ms. The figures keep their cached
			// values until the view is created again.
			myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {        
		        @Override        
		        public void onRefresh() {           
					myRefreshListView.postDelayed(new Runnable() {               
					
					
					        @Override              
							public void run() {              
									myRefreshListView.setRefreshing(false);              
									}            
							}, 1000);           
			
		        }       
			});//setOnRefreshListener
			
			
			// Load-more likewise does nothing but clear the loading state after 1500 ms.
			myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
		        @Override
		        public void onLoad() {
					myRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									myRefreshListView.setLoading(false);
								}
							}, 1500);


        		}
			});//setOnLoadListener
	    	
	    	return view; 
	    }//onCreateView
	    @Override
	    public void onResume() {
	    	super.onResume();
	    }//onResume
	    
	    /**
	     * Both are bound in onCreateView, and each gets this fragment as its click listener.
	     */
	    private LinearLayout vg_hold;
	    private LinearLayout vg_trade;
		@Override
		public void onClick(View v) {
			
			// A view has one id, so at most one branch runs. The tag set just before the call
			// carries the target string to App.onCommonClick, and the trade row passes a fully
			// qualified activity class name.
			if(v.getId()==R.id.vg_holdlist){
					v.setTag("WWW@mine/hold");
					App.onCommonClick(getActivity(),v);
				}
			if(v.getId()==R.id.vg_trade){
				v.setTag("com.dalvidex.gzb.activity.MineBalanceActivity");
				App.onCommonClick(getActivity(),v);
			}
			
			
		}
}
