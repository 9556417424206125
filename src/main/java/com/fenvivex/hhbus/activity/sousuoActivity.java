/*
 * Searches for places in the stored city by the text typed in the box, shows paged results in a
 * pull-to-refresh list, and sends the chosen place back by broadcast. Each text change resets to
 * page 1, clears the rows, replaces the PoiSearch instance and calls search_task. Results come
 * back asynchronously in onGetPoiResult, which appends rows and updates the list indicators.
 * Pull-to-refresh restarts at page 1, load-more asks for the next page, and tapping a row
 * broadcasts its name with the "lei" value the screen was opened with, then closes.
 */
package com.fenvivex.hhbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fenvivex.hhbus.R;
import com.fenvivex.hhbus.adapter.shousuo_cityadapter;
import com.fenvivex.hhbus.base.BaseActivity;
import com.fenvivex.hhbus.db.PreferenceConstants;
import com.fenvivex.hhbus.db.PreferenceUtils;
import com.fenvivex.hhbus.refresh.SimpleFooter;
import com.fenvivex.hhbus.refresh.SimpleHeader;
import com.fenvivex.hhbus.refresh.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;

public class sousuoActivity extends BaseActivity implements OnGetPoiSearchResultListener{
  private PoiSearch mPoiSearch = null;
  /**
   * Keys of the per-place maps built in onGetPoiResult and read by the adapter and the click
   * handler.
   */
  public static final String addrName = "addrName";
  public static final String addrDetail = "addrDetail";
  public static final String latitude = "latitude";
  public static final String longitude = "longitude";
  private ZrcListView mNewsList;	
  private shousuo_cityadapter mNewsListAdapter;
  private ArrayList<HashMap<String,String>> mNewsData;
  private EditText input_shuru;//收索内容
  private String mLongitude;//经度
  private String mLatitude;//纬度
  /**
   * Value taken from the launching intent, given to the adapter and echoed back in the result
   * broadcast; null when the extra is absent.
   */
  private String lei = "";
  /**
   * Page number passed to pageNum in search_task: reset to 1 for a new search and incremented for
   * load-more.
   */
  private int PAGE = 1;
  private Boolean LOADOVER = true;
  private Boolean TIAOGUO = true;
  private final int RESUCCESS = 0;
  private final int MORESUCCESS = 1;
  private final int NONEWS = 2;
  private final int NOMORENEWS = 3;
  private final int REERROR = 4;
  private final int MOREERROR = 5;
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sousuo);
		lei = (String) getIntent().getSerializableExtra("lei");
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        // This activity receives the search results through the OnGetPoiSearchResultListener
        // callbacks.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
		input_shuru = (EditText) findViewById(R.id.edittext_searchbox_search_input);
		mNewsData = new ArrayList<HashMap<String,String>>();
		mNewsList = (ZrcListView) findViewById(R.id.dizhisousuo);
		mNewsListAdapter = new shousuo_cityadapter(this, mNewsData,lei);
		mNewsList.setAdapter(mNewsListAdapter);
		
		final float density = getResources().getDisplayMetrics().density;
		
		mNewsList.setFirstTopOffset((int) (0 * density));
		
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		mNewsList.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff33bbee);
		mNewsList.setFootable(footer);
		
		mNewsList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("busapp", "refresh()");
				if (LOADOVER)
				 {
				// onGetPoiResult only appends, so the rows must be cleared and the page reset
				// before searching again from the start.
				PAGE =1;
				mNewsData.clear();
				search_task();
				}
			}

		});
		
		mNewsList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				Log.i("busapp", "loadMore()");
				if (LOADOVER) {
					// Moves to the next page before searching; its results are appended after the
					// current rows.
					PAGE ++;
					search_task();
				}
			}

		});
		
		mNewsList.setAdapter(mNewsListAdapter);
		//监听输入框内容的实时变化
		input_shuru.addTextChangedListener(new TextWatcher() {    
         		 
            @Override    
            public void afterTextChanged(Editable s) {    
            	 Log.d("dddd", "afterTextChanged");
            }    
                
            /**  
             *   
             * 参数作用  
             *   
             * s:变化前EditText的字符串 start:变化开始的位置 count：将被替换的字符数量 after：替换后新增的字符数量  
             */    
            @Override    
            public void beforeTextChanged(CharSequence s, int start, int count,    
                    int after) {    
                Log.d("dddd", "beforeTextChanged:"+s+"-"+start+"-"+count+"-"+after);    
            }    
    
            /**  
             * 参数作用  
             * s:变化后EditText的字符串 start:变化开始的位置 before：被替换的旧字符数量 count：新增的字符数量  
             */    
            @Override    
            public void onTextChanged(CharSequence s, int start, int before,    
                    int count) {  
                Log.d("dddd", "onTextChanged:"+s+"--"+start+"-"+before+"-"+count);    
                // Every keystroke, including clearing the box, restarts the search from page 1
                // with the current text.
                PAGE =1;
                mNewsData.clear();
                mNewsListAdapter.notifyDataSetChanged();
                // Replaces the search object with a new one that reports to this activity again
                // before the new search is sent.
                mPoiSearch.destroy();
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(sousuoActivity.this);
            	search_task();

            }    
    
        });   
		mNewsList.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				// Both "bangong" and "jiating" carry the tapped row's place name; "lei" goes back
				// unchanged with them.
				Intent intent = new Intent();
				intent.putExtra("mudi", "shuaxin_dizhi");
				intent.setAction("com.fenvivex.hhbus");
				intent.putExtra("lei", lei);
				intent.putExtra("bangong",mNewsData.get(position).get(sousuoActivity.addrName));
				intent.putExtra("jiating",mNewsData.get(position).get(sousuoActivity.addrName));
				sendBroadcast(intent);
				finish();
			}

		});
	}
	
	//退出按钮
	public void btn_back(View v) {
		finish();
	}
	public void searchButtonclear(View v) {
		input_shuru.setText("");
	}
	//返回到主页
	public void fanhuizhu(View v){
		finish();
	}
	  @Override    
	  protected void onDestroy() {    
	      // Releases the current search object; the text watcher may have replaced the one created
	      // in onCreate.
	      mPoiSearch.destroy();
	      super.onDestroy();    
	  }    
	public void sousuo_citys(View v){
		finish();
	}
	//按输入内容在当前城市中搜索地点
	public void search_task() {   
        String shuru=input_shuru.getText().toString();
        String cityname = PreferenceUtils.getPrefString(this, PreferenceConstants.CITYNAME, "");
        mPoiSearch.searchInCity((new PoiCitySearchOption())                                    
                .city(cityname)                                                       
                .keyword(shuru)                                           
                .pageNum(PAGE));  
	}
    @Override
	public void onGetPoiResult(PoiResult result) {
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
        	
        	mNewsList.setRefreshFail("没有内容");
        	mNewsList.stopLoadMore();
            return;
        }
        else {
            // Rows are appended, so earlier pages stay; the refresh and text-change paths clear
            // them before a new first page.
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            	for(int i=0;i<result.getAllPoi().size();i++){
            		Log.i("getAllPoi", result.getAllPoi().get(i).address);
            		Log.i("getAllPoi", result.getAllPoi().get(i).name);
            		Log.i("getAllPoi", result.getAllPoi().get(i).location.toString());
            		HashMap<String,String> hashMap=new HashMap<String, String>();
            		hashMap.put(addrName, result.getAllPoi().get(i).name);
            		hashMap.put(addrDetail, result.getAllPoi().get(i).address);
            		hashMap.put(latitude, String.valueOf(result.getAllPoi().get(i).location.latitude));
            		hashMap.put(longitude, String.valueOf(result.getAllPoi().get(i).location.longitude));
            		mNewsData.add(hashMap);
            	}
    			mNewsListAdapter.notifyDataSetChanged();
    			mNewsList.setRefreshSuccess("加载成功");
    			mNewsList.startLoadMore();
                return;
            } 
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            	mNewsList.setRefreshFail("没有内容");
            	mNewsList.stopLoadMore();
                return;
            } 
            
            mNewsList.setRefreshFail("没有内容");
            mNewsList.stopLoadMore();
        }
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}
	
}
