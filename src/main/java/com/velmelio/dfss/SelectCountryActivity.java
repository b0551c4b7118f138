/*
 * Shows a searchable, letter-indexed list of countries with their numbers and hands the chosen one
 * back to the caller. onCreate runs initView, then setListener, then getCountryList.
 * getCountryList reads a string array resource and splits each item into a name and a number. It
 * then adds a pinyin spelling and a sort letter, sorts the list and gives it to the adapter.
 * Typing filters through GetCountryNameSort.search, the side bar jumps to a letter's first row,
 * and a tap sets the result and finishes.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.dfss.utils.country.CharacterParserUtil;
import com.velmelio.dfss.utils.country.CountryComparator;
import com.velmelio.dfss.utils.country.CountrySortAdapter;
import com.velmelio.dfss.utils.country.CountrySortModel;
import com.velmelio.dfss.utils.country.GetCountryNameSort;
import com.velmelio.dfss.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCountryActivity extends Activity {
	private LinearLayout layout_selcountry_back;
	private TextView text_dialog;
	private ListView country_lv_list;
	private EditText country_et_search;
	private SideBar country_sidebar;
	private List<CountrySortModel> mAllCountryList;
	private CountrySortAdapter adapter;
	private CountryComparator pinyinComparator;
	private GetCountryNameSort countryChangeUtil;
	private CharacterParserUtil characterParserUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_country);
		// initView must run first, since getCountryList uses the parser, the sort helper and the
		// adapter it creates.
		initView();
		setListener();
		getCountryList();
	}
	private void initView() {
		layout_selcountry_back = (LinearLayout) findViewById(R.id.layout_selcountry_back);
		text_dialog = (TextView) findViewById(R.id.country_dialog);
		country_lv_list = (ListView) findViewById(R.id.country_lv_list);
		country_et_search = (EditText) findViewById(R.id.country_et_search);
		country_sidebar = (SideBar) findViewById(R.id.country_sidebar);
		country_sidebar.setTextView(text_dialog);//设置字母对应中间显示textView
		mAllCountryList = new ArrayList<CountrySortModel>();
		
		//以下代码为国家排序核心代码
		pinyinComparator = new CountryComparator(); //拼音排序比较器
		countryChangeUtil = new GetCountryNameSort();  //国家名排序工具类
		characterParserUtil = new CharacterParserUtil();// 汉字转拼音工具类
		// The list is still empty here; the sort that orders the rows runs after getCountryList
		// fills it.
		Collections.sort(mAllCountryList, pinyinComparator);// 根据a-z进行排序
		adapter = new CountrySortAdapter(this, mAllCountryList);
		country_lv_list.setAdapter(adapter);

	}
	private void setListener() {
		layout_selcountry_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {	
				finish();
			}
		});
		//EditText添加监听
		country_et_search.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {			
			}		
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				String searchContent = country_et_search.getText().toString();
				// Any non-empty text shows search results drawn from the full list; clearing the
				// box shows the full list again.
				if (searchContent.length() > 0) {
					List<CountrySortModel> filterList = countryChangeUtil
							.search(searchContent, mAllCountryList);
					adapter.updateListView(filterList);
				} else {
					adapter.updateListView(mAllCountryList);
				}
				// Scrolls back to the top so the first row of the new list is in view.
				country_lv_list.setSelection(0);
			}
		});
		//设置字母右侧点击监听
		country_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					country_lv_list.setSelection(position);
				}
			}
		});
		//ListView item点击监听
		country_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				String countryName,countryNumber;
				String searchContent = country_et_search.getText().toString();
				// Runs the search again with the current text so that position indexes the same
				// filtered list the adapter was last given.
				if (searchContent.length() > 0) {
					List<CountrySortModel> filterList = countryChangeUtil
							.search(searchContent, mAllCountryList);
					countryName = filterList.get(position).countryName;
					countryNumber = filterList.get(position).countryNumber;
				}else {
					countryName = mAllCountryList.get(position).countryName;
					countryNumber = mAllCountryList.get(position).countryNumber;
				}
				Intent intent = new Intent();
				// The class set here starts nothing; setResult only passes the intent back to
				// whoever started this activity.
				intent.setClass(SelectCountryActivity.this, MainActivity.class);
				intent.putExtra("countryName", countryName);
				intent.putExtra("countryNum", countryNumber);
				// The caller receives RESULT_OK with the extras countryName and countryNum.
				setResult(RESULT_OK, intent);
				SelectCountryActivity.this.finish();
			}
		});
		
	}
	private void getCountryList() {
		String[] countryList = getResources().getStringArray(R.array.country_code_list_ch);
		for (int i = 0, length=countryList.length; i < length; i++) {
			// Each item must hold a name and a number around a '*'; for "Name*1" the split gives
			// ["Name", "1"], and an item with no '*' leaves country[1] out of bounds.
			String[] country = countryList[i].split("\\*"); //注意\*的转义
			String countryName = country[0];
			String countryNumber = country[1];

			String pinyin = characterParserUtil.getSpelling(countryName);
			CountrySortModel sortModel = new CountrySortModel(countryName, countryNumber, pinyin);

			String sortString = countryChangeUtil.getSortLetterBySortKey(pinyin);
			// When the pinyin gives no sort letter, the country name itself is tried.
			if (sortString == null) {// 说明pinyin字符串无法转换
				sortString = countryChangeUtil.getSortLetterBySortKey(countryName);
			}
			sortModel.sortLetters = sortString;
			mAllCountryList.add(sortModel);
		}
		// Sorted before the adapter gets the list, so rows and side-bar positions follow letter
		// order.
		Collections.sort(mAllCountryList, pinyinComparator);
		adapter.updateListView(mAllCountryList);
	}
	
}
