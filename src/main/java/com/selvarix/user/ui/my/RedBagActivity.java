/*
 * Loads the user's coupon list with a POST request and, depending on the launch intent's flags,
 * hands a picked coupon back to the screen that opened this one. onCreate sets up the layout and
 * views, keeps the launching intent, then calls getRedList. Its success callback swaps in the new
 * list and, when the list is not empty, calls initRedList to attach the adapter and a click
 * listener. The click listener, CloseRed and the back key all compare the same stored flags
 * against 357 and 369 to choose result code 125 or 110 before finishing.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.RedAdapter;
import com.selvarix.user.bean.RedBag;
import com.selvarix.user.bean.RedBagBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.pay.PayActivity;
import com.selvarix.user.ui.pay.PayToBusinessActivity;
import com.selvarix.user.utils.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedBagActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Each successful response replaces this reference rather than filling the old list, so the
	 * adapter built in initRedList holds the latest list.
	 */
	private List<RedBag> redBagList = new ArrayList<RedBag>();
	private RedAdapter adapter;
	private Intent intent;
	private ImageView nullData;
	private TextView red_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_bag);
		marginTop($(R.id.red_bag_actionBar));
		initView();
		// Read by initRedList, CloseRed and onKeyDown; it is assigned before getRedList, so it is
		// already set when the response callback reaches initRedList.
		intent = getIntent();
		getRedList();
	}

	private void initView() {
		nullData = (ImageView) $(R.id.nullData);
		listView = (ListView) $(R.id.red_listView);
		red_count = (TextView) $(R.id.red_count);
	}

	private void getRedList() {
		// Every callback path closes this dialog: the success case, the failure message and the
		// network error.
		initDialog("正在加载");
		BaseRequest request = new BaseRequest(Request.Method.POST,
				"https://203.0.113.10/yxServer/user/coupon/list.action",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RedBagBean redBagBean = JSON.parseObject(response,
								RedBagBean.class);
						if (redBagBean.isSuccess()) {
							closeDialog();
							redBagList.clear();
							// For example, three coupons show the count text with 3, hide nullData
							// and show the list. Zero coupons hide the count and the list and show
							// nullData, and no adapter or click listener is attached.
							redBagList = redBagBean.getData().getCouponList();
							if (redBagList.size() == 0) {
								red_count.setVisibility(View.GONE);
								nullData.setVisibility(View.VISIBLE);
								listView.setVisibility(View.INVISIBLE);
							} else {
								red_count.setVisibility(View.VISIBLE);
								red_count.setText("有" + redBagList.size()
										+ "张优惠券即将到期，请尽快使用");
								nullData.setVisibility(View.INVISIBLE);
								listView.setVisibility(View.VISIBLE);
								initRedList();
							}
						} else {
							closeDialog();
							Toast.makeText(mActivity, redBagBean.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeDialog();
						Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls getParams when it builds the request body; user_id from userBean is
				// added to the map that getMap returns.
				Map<String, String> map = getMap();
				map.put("user_id", userBean.getUser_id()+"");

				return map;
			}
		};
		addRequest(request);
	}

	// The launch flags tell which payment screen opened this list and receives the chosen coupon
	private void initRedList() {
		adapter = new RedAdapter(redBagList, mActivity);
		listView.setAdapter(adapter);
		// Flags 357 finish with result 125, and flags 369 with result 110; both carry the tapped
		// coupon's id, value and title as the extras red_id, red_score and red_name. Any other
		// flags finish with result 1 and no extras.
		if (intent.getFlags() == 357) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mActivity, PayActivity.class);
					Log.i("id", redBagList.get(position).getCoupon_id()
							+ "===" + redBagList.get(position).getCoupon_content());
					intent.putExtra("red_id",
							redBagList.get(position).getCoupon_id());
					intent.putExtra("red_score",
							redBagList.get(position).getCoupon_value());
					intent.putExtra("red_name",
							redBagList.get(position).getCoupon_title());
					setResult(125, intent);
					finish();
				}
			});
		} else if (intent.getFlags() == 369) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(mActivity, PayToBusinessActivity.class);
					Log.i("id", redBagList.get(position).getCoupon_id()
							+ "===" + redBagList.get(position).getCoupon_content());
					intent.putExtra("red_id",
							redBagList.get(position).getCoupon_id());
					intent.putExtra("red_score",
							redBagList.get(position).getCoupon_value());
					intent.putExtra("red_name",
							redBagList.get(position).getCoupon_title());
					setResult(110, intent);
					finish();
				}
			});
		} else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mActivity, MainActivity.class);
					setResult(1, intent);
					finish();
				}
			});
		}
	}

	public void CloseRed(View v) {
		// Makes the same choice as the click listeners, but the result intent is the launching
		// intent with only its class changed, so no coupon extras are added. In the last branch no
		// result is set before finishing.
		if (intent.getFlags() == 357) {
			intent.setClass(mActivity, PayActivity.class);
			setResult(125, intent);
			finish();
		} else if (intent.getFlags() == 369) {
			intent.setClass(mActivity, PayToBusinessActivity.class);
			setResult(110,intent);
			finish();
		} else {
			intent.setClass(mActivity, MainActivity.class);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, with the same three-way choice as CloseRed. Every key,
		// back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (intent.getFlags() == 357) {
				intent.setClass(mActivity, PayActivity.class);
				setResult(125, intent);
				finish();
			} else if (intent.getFlags() == 369) {
				intent.setClass(mActivity, PayToBusinessActivity.class);
				setResult(110,intent);
				finish();
			} else {
				intent.setClass(mActivity, MainActivity.class);
				finish();
			}
		}
		return false;
	}
}
