/*
 * Shows a prompt offering a one-tap uninstaller. The download label shows a toast, asks
 * DownService to fetch the package by url and name, and closes the screen; the other label only
 * closes it.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.service.DownService;

public class XiaZaiYiJiangActivity extends Activity {
	TextView xiaZai; 
	TextView guanBi;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xia_zai_yi_jiang);
		xiaZai = (TextView) findViewById(R.id.xia__zaida_shi_id);
		guanBi = (TextView) findViewById(R.id.xia__zaizhi_dao_id);
		
		xiaZai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(XiaZaiYiJiangActivity.this, "开始为您下载一键卸载大师", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(XiaZaiYiJiangActivity.this,
						DownService.class);
				intent.putExtra("url","http://downloads.example/Run/Upload/Apk/JiangWenBaoUninstaller_11_6.apk");
				intent.putExtra("name", "baoxiezaidashi");
				// No noticName extra is sent here, unlike the device screen's requests. The
				// activity finishes right after the service is started, so the request does not
				// depend on this screen staying open.
				startService(intent);
				XiaZaiYiJiangActivity.this.finish();
				
			}
		});
		
		
		
		
		guanBi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XiaZaiYiJiangActivity.this.finish();
				
			}
		});
		
		
		
		
	}

}
