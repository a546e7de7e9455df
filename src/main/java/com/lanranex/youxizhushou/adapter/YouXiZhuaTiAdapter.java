/*
 * List adapter for recommended apps. Each row shows an image, name, size and description, plus one
 * button whose label and action follow Resolve.status. Tapping an idle item marks it as
 * downloading, starts XiaZaiService with that Resolve and redraws the list. setListView must be
 * called before any such tap.
 */
package com.lanranex.youxizhushou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanranex.youxizhushou.R;
import com.lanranex.youxizhushou.bean.Resolve;
import com.lanranex.youxizhushou.download.StorageUtils;
import com.lanranex.youxizhushou.download.XiaZaiService;
import com.lanranex.youxizhushou.util.Util;

import java.util.List;

/**
 * 推荐应用列表，按钮按状态显示 下载 / 百分比 / 安装 / 打开
 */
public class YouXiZhuaTiAdapter extends BaseAdapter {

	private Context context;
	private List<Resolve> list;
	private ListView listView;

	public YouXiZhuaTiAdapter(Context context, List<Resolve> list) {
		this.context = context;
		this.list = list;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Resolve getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.quyu_youxi_zhuanti_adapter, parent, false);
		}
		final Resolve resolve = list.get(position);
		Util.showImage((ImageView) convertView.findViewById(R.id.zhuati_xizai_adap_imagId), resolve.Img);
		((TextView) convertView.findViewById(R.id.zhuati_xizai_adap_nameId)).setText(resolve.PName);
		((TextView) convertView.findViewById(R.id.zhuati_xizai_adap_sizeId)).setText(resolve.FileSize);
		((TextView) convertView.findViewById(R.id.zhuati_xizai_adap_connId)).setText(resolve.Description);
		TextView button = (TextView) convertView.findViewById(R.id.zhuati_xizai_adap_btnId);
		// Status 0 shows the percent, 1 shows install and 11 shows open. Every other value,
		// including -1 and the failed value 3, shows download.
		switch (resolve.status) {
		case 0:
			button.setText(resolve.downloadPercent + "%");
			break;
		case 1:
			button.setText("安装");
			break;
		case 11:
			button.setText("打开");
			break;
		default:
			button.setText("下载");
			break;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (resolve.status) {
				case 0:
					// Taps are ignored while downloading, so a second service start is not
					// triggered.
					break;
				case 1:
					Util.install(context, StorageUtils.apkFile(resolve));
					break;
				case 11:
					Util.openApp(context, resolve.PackageName);
					break;
				default:
					// The status is set before starting the service, so the row shows 0% as soon
					// as invalidateViews runs and further taps are ignored.
					resolve.status = 0;
					Intent intent = new Intent(context, XiaZaiService.class);
					intent.putExtra("resolve", resolve);
					context.startService(intent);
					// Needs the listView passed in through setListView.
					listView.invalidateViews();
					break;
				}
			}
		});
		return convertView;
	}
}
