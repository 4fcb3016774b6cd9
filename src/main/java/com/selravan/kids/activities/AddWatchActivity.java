/*
 * Lets the user pick a watch model from a two-image list and opens the matching QR scan screen.
 * BuildConfig.COMPANY decides which two drawable ids fill the list. The adapter returns each
 * drawable id as its item id. onItemClick switches on that id, sends the first model to the WID
 * scan screen and the second to the CID scan screen, and closes this screen in both cases.
 */
package com.selravan.kids.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import java.util.Locale;

/**
 * 添加手表-选择产品型号界面
 */
public class AddWatchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_watch);
		initView();		
	}
	/**
	 * 初始化组件
	 */
	private void initView(){
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		
		TextView add_notice_tv = (TextView) findViewById(R.id.add_notice_tv);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		
		// Only the language is kept, so a Chinese locale from any region equals Locale.CHINESE.
		// Other languages get an English title and prompt, while Chinese keeps the layout's own
		// prompt text.
		Locale locale = new Locale(Locale.getDefault().getLanguage(),"");
		if(Locale.CHINESE.equals(locale)){
			title_bar_name.setText("手表型号");
		}else{
			title_bar_name.setText("Watch Model");
			add_notice_tv.setText("Please Select Watch Type");
		}

		int[] resIds = new int[2];

		if(BuildConfig.COMPANY.equals("示例公司")){
			resIds[0] = R.drawable.product_yimi_g1;
			resIds[1] = R.drawable.product_yimi_g2;
		}else{
			resIds[0] = R.drawable.product_w03;
			resIds[1] = R.drawable.product_w13;
		}


		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new MyAdapter(resIds, this));
		lv.setOnItemClickListener(this);
	}
	/**
	 * 根据所选型号进入对应的添加界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is a drawable resource id from MyAdapter.getItemId, so the cases match the ids
		// set in initView; any other id does nothing.
		switch ((int) id) {
		case R.drawable.product_w03:
		case R.drawable.product_yimi_g1:
			startActivity(AddWatchWidActivity_.class);
			finish();
			break;
		case R.drawable.product_w13:
		case R.drawable.product_yimi_g2:
			startActivity(AddWatchCidActivity_.class);
			finish();
			break;
		}

	}
	
	@Override
	public void onClick(View v) {
		// Only the title bar back icon registers this listener, so any click here closes the
		// screen.
		finish();
	}

	/**
	 * 显示待添加设备对应资源ID的适配器
	 * @var resIds int[] 资源ID
	 */
	static class MyAdapter extends BaseAdapter {
        private int[] resIds;
        private final LayoutInflater inflater;
        public MyAdapter(int[] resIds, Context context) {
            this.resIds = resIds;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return resIds != null ? resIds.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return resIds[position];
        }

        @Override
        public long getItemId(int position) {
            // Returns the drawable resource id itself rather than the position; onItemClick
            // depends on this.
            return resIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iconIv;
            // Recycled rows keep their ImageView in the tag, so only new rows are inflated and
            // searched.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_item_products, null);
                iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(iconIv);
            } else {
                iconIv = (ImageView) convertView.getTag();
            }
            iconIv.setImageResource(resIds[position]);
            return convertView;
        }

    }

}
