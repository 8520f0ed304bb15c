/*
 * Shows a paged product list from "wealth/item" in a ListView backed by VipAdapter, falling back
 * to the array cached under "prefer12". Every load goes through initVip, which first shows the
 * cache when nothing is held or the device is offline, and stops if offline. Otherwise it requests
 * the current offset and passes a "true" response to onVipTrue. page is the offset sent: it is 0
 * at creation, reset to 0 by pull-to-refresh and raised by one before each load-more request. Each
 * response replaces vipArray and the cached array, so after a load-more the list holds only that
 * page.
 */
package com.dalvidex.gzb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.adapter.VipAdapter;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends Fragment {
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
     RefreshLayout myRefreshListView;
     ListView investListView;
    View view;
    private JSONArray vipArray;
    private JsonAdapter vipAdapter;
    
    /**
     * The offset value appended to the item request.
     */
    int page=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view=inflater.inflate(R.layout.activity_vip,container,false);

    	 myRefreshListView =(RefreshLayout) view.findViewById(R.id.re_main);


    	
    	investListView = (ListView) view.findViewById(R.id.lv_index_invest);//产品列表
        vipAdapter = new VipAdapter(getActivity());
        investListView.setAdapter(vipAdapter);
        // The first load requests offset 0.
        initVip(this.page);
        
        
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {        
	        @Override        
	        public void onRefresh() {           
				myRefreshListView.postDelayed(new Runnable() {               
				
					@Override              
					public void run() {
							page=0;
							initVip(page);
							myRefreshListView.setRefreshing(false);              
							}

					}, 1000);           
			
	        }       
		});//setOnRefreshListener
		
		
		myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
	        @Override
	        public void onLoad() {
				myRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
									// The next page: page 2 requests offset=3 and leaves page at 3.
									initVip(++page);
									myRefreshListView.setLoading(false);
								}
							}, 1500);


    		}
		});//setOnLoadListener
		
    	return view;
    }//onCreateView
    
    
    @Override
    public void onResume() {
            // An empty held array triggers a fresh request for the current page. Otherwise the
            // adapter is redrawn from the held array.
            if(vipArray.length()==0){
                initVip(this.page);
            }
            else{
                if(vipArray.length()>0){
                    vipAdapter.update(vipArray);
                }
            }

    	super.onResume();
    }//onResume
    /**
     * @category 获得产品数据
     */
    void initVip(int page) {
        // Same gate as in initVip's callers: the cache is shown first when nothing is held yet.
        // When offline, the method returns before any request.
        if(vipArray==null||Network.isOffline(getActivity())) {
        	onVipTrue(Cache.readArray("prefer12", false), false);
        	if(Network.isOffline(getActivity())){
				return;
			}
        }
		// The offset is already in the path, so submit appends "&" and the empty parameter string.
		// For example, page 3 gives App.API_URL + "wealth/item?offset=3&".
		AmyRequest.from(getActivity()).get("wealth/item?offset="+page)
		.submit(new AmyJsonListener() {
		
		      @Override
      public void onResponse(JSONObject response) throws JSONException {
				onVipResponse(response);
	            }
		});//submit//from
    }//initVip
    /**
     * Only the string "true" counts as success. Any other value shows "data" as a short hint.
     */
    void onVipResponse(JSONObject response) throws JSONException {
		String result = response.getString("result");
        if (result.equals("true")) {
            JSONArray array = response.getJSONArray("data");
            if (array != null) {
                onVipTrue(array, true);
            }
        } else {
            Hint.Short(getActivity(),response.getString("data"));
        }
    }//onVipResponse
    /**
     * @category 产品成功
     */
    void onVipTrue(JSONArray array,boolean cache) {
        // Replaces the whole list. Only server data (cache true) is written to "prefer12".
        this.vipArray = array;
        vipAdapter.update(vipArray);
        
        if(cache) {
        	Cache.saveArray("prefer12", this.vipArray, false);
        }
    }//onVipTrue
	

}
