/*
 * Shows a ranked list from "wealth/rank" in a ListView backed by RankAdapter, falling back to the
 * array cached under "rank". Every load goes through initRank. It shows the cached array when
 * nothing is held yet or the device is offline, and stops there if offline; otherwise it sends the
 * request. A "true" response goes through onRankTrue, which replaces rankArray, redraws the
 * adapter and saves the array back to the cache. onCreateView creates rankAdapter before any load,
 * and the other loaders (onResume, refresh, load-more) all rely on that.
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
import com.dalvidex.gzb.adapter.RankAdapter;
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

public class RankFragment extends Fragment {
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
     RefreshLayout myRefreshListView;
     ListView investListView;
    View view;
    /**
     * Null until the first onRankTrue. initRank treats null as "nothing shown yet" and reads the
     * cache first.
     */
    private JSONArray rankArray;
    private JsonAdapter rankAdapter;
    
    /**
     * page is passed to initRank, but the rank request never includes it, so every call fetches
     * the same list.
     */
    int page=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view=inflater.inflate(R.layout.activity_rank,container,false);

    	 myRefreshListView =(RefreshLayout) view.findViewById(R.id.re_main);


    	
    	investListView = (ListView) view.findViewById(R.id.lv_index_invest);//排行列表
        rankAdapter = new RankAdapter(getActivity());
        investListView.setAdapter(rankAdapter);
        // onResume follows onCreateView and calls initRank again. By then rankArray is already set
        // unless the cache returned null, so that second call skips the cache read.
        initRank(this.page);
        
        
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {        
	        @Override        
	        public void onRefresh() {           
				myRefreshListView.postDelayed(new Runnable() {               
				
					@Override              
					public void run() {
							// Resets page, submits the request and clears the spinner in the same
							// runnable. The spinner therefore stops before the response arrives.
							page=0;
							initRank(page);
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
									// Post-increment: initRank receives the current value and
									// page advances afterwards, e.g. page 0 loads with 0 and
									// leaves page at 1.
									initRank(page++);
									myRefreshListView.setLoading(false);
								}
							}, 1500);


    		}
		});//setOnLoadListener
		
    	return view;
    }//onCreateView
    
    
    @Override
    public void onResume() {
        // imageViewList is private and never added to, so onResume always calls initRank.
        if(imageViewList.size()==0){
            initRank(this.page);
        }
        else{
            if(rankArray.length()>0){
                rankAdapter.update(rankArray);
            }
        }
    	super.onResume();
    }//onResume
    /**
     * @category 获得排行数据
     */
    void initRank(int page) {
        // If online with data already held, the cache is skipped and the request goes straight
        // out. If offline, the cached list is shown and no request is made.
        if(rankArray==null||Network.isOffline(getActivity())) {
        	onRankTrue(Cache.readArray("rank", false), false);
        	if(Network.isOffline(getActivity())){
				return;
			}
        }
		// Only success reaches this listener. Its onResponse may throw JSONException from
		// onRankResponse.
		AmyRequest.from(getActivity()).get("wealth/rank")
		.submit(new AmyJsonListener() {
		
		      @Override
      public void onResponse(JSONObject response) throws JSONException {
				onRankResponse(response);
	            }
		});//submit//from
    }//initRank
    void onRankResponse(JSONObject response) throws JSONException {
		// Only the exact string "true" counts as success. Any other value shows the "data" field
		// as a short hint.
		String result = response.getString("result");
        if (result.equals("true")) {
            JSONArray array = response.getJSONArray("data");
            if (array != null) {
                onRankTrue(array, true);
            }
        } else {
            Hint.Short(getActivity(),response.getString("data"));
        }
    }//onRankResponse
    /**
     * @category 排行成功
     */
    void onRankTrue(JSONArray array,boolean cache) {
        // The list is replaced, not appended. The array is saved only when it came from the server
        // (cache true), so arrays read from the cache are not written back.
        this.rankArray = array;
        rankAdapter.update(rankArray);
        
        if(cache) {
        	Cache.saveArray("rank", this.rankArray, false);
        }
    }//onRankTrue
	

}
