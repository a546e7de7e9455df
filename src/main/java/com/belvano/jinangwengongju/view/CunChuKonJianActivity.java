/*
 * Scans shared storage for APK files through the MediaStore, lists them with check boxes and
 * deletes the ones the user selects. onStart empties the lists and starts a background scan. The
 * scan thread fills apkList and allSize and posts messages to MyHandler, which runs on the main
 * thread: it shows each path as it is found and, on message 2, copies apkList into allList, the
 * list the adapter reads. Row check boxes and the select-all button keep deleList in step with
 * each bean's isCheck flag, and the delete button removes those files and rows and then posts
 * message 3. When the finished scan or a deletion leaves allList empty, a done panel is shown and
 * XiaZaiYiJiangActivity is started.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvano.jinangwengongju.R;
import com.belvano.jinangwengongju.bean.FileBean;
import com.belvano.jinangwengongju.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:清理apk
 */
public class CunChuKonJianActivity extends Activity {


    //判断全选按钮是全选还是取消
    private boolean quan = true;

    private ListView listView;
    private TextView quanxuan;

    private TextView fanhui;
    //自定定义handler
    private MyHandler h;
    //屏幕下方扫描 清理 显示
    private TextView saomiao, wenJian;
    private FrameLayout qinliwan;
    private TextView shendu;

    //存所有文件名集合
    private List<FileBean> allList = new ArrayList<FileBean>();

    //存文件的集合
    private List<FileBean> fileList = new ArrayList<FileBean>();
    //存apk集合
    private List<FileBean> apkList = new ArrayList<FileBean>();

    // 计算需要清理的 apk总大小
    private long allSize;

    //自定定义适配器
    private MyAdapter adapter;
    //显示删除
    private TextView shuanchu;
    //清理集合
    private List<FileBean> deleList = new ArrayList<FileBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cun_chu_kon_jian);
        // The handler is built here, on the main thread, so it is bound to the main looper and
        // background threads can post UI work through it; building it and the adapter in onCreate
        // means both exist before onStart starts a scan.
        h = new MyHandler();
        initView();
    }

    /**
     * onStart runs each time the activity becomes visible, so coming back from
     * XiaZaiYiJiangActivity starts a fresh scan.
     */
    @Override
    protected void onStart() {
        //扫描APK
        getApkThread();
        super.onStart();
    }

    /**
     * 开启一个子线程去扫描sd卡上面的apk
     */
    private void getApkThread() {
        // Each scan replaces the last one's result.
        apkList.clear();
        allList.clear();
        deleList.clear();
        allSize = 0;
        // allList was just emptied, so the list view must be told now, before it asks the adapter
        // for rows that no longer exist.
        adapter.notifyDataSetChanged();
        new Thread() {
            @Override
            public void run() {
                // The query and per-file parsing block, so they run off the main thread; message 2
                // is sent only after getApk returns, so the handler sees the complete apkList and
                // total.
                getApk(Environment.getExternalStorageDirectory().getPath());
                h.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * 开启一个子线程去扫描内存卡上面的文件
     */
    private void getFileThread() {
        new Thread() {
            @Override
            public void run() {

                //获取SD卡存储的根目录
                File path = Environment.getExternalStorageDirectory();
                //获取文件中所有文件的名称
                File[] files = path.listFiles();
                // listFiles returns null for an unreadable directory, which getFileName tolerates.
                getFileName(files);

            }
        }.start();

    }

    //初始化界面
    private void initView() {
        adapter = new MyAdapter();

        // 清理完成提示页面
        qinliwan = (FrameLayout) findViewById(R.id.qin_li_wancheng);
        //跳转下载页面按钮
        shendu = (TextView) findViewById(R.id.cun_chu_sheng_du);
        shendu.setOnClickListener(new MyOnClistener());
        //展示所有文件
        listView = (ListView) findViewById(R.id.cun_chu_list);
        listView.setAdapter(adapter);
        //点击返回键
        fanhui = (TextView) findViewById(R.id.cun_chu_fanhiu);
        fanhui.setOnClickListener(new MyOnClistener());

        //扫描   清理  文件
        saomiao = (TextView) findViewById(R.id.cun_chu_zheng_sao);
        wenJian = (TextView) findViewById(R.id.cun_chu_cao_wen_jian);
        //全选按钮
        quanxuan = (TextView) findViewById(R.id.cun_chu_quan_xuan);
        quanxuan.setOnClickListener(new MyOnClistener());

        //删除按钮
        shuanchu = (TextView) findViewById(R.id.cun_shan_chu);
        shuanchu.setOnClickListener(new MyOnClistener());
    }


    /**
     * 获取apk
     *
     * @param filePath
     */
    public void getApk(String filePath) {


        //执行查询语句
        String[] columns = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        // Reads the external files table for rows whose path ends in .apk, sorted by title; of the
        // four requested columns, only DATA is read below.
        Cursor c = getContentResolver().query(Uri.parse("content://media/external/file"),
                columns, // 要返回的列
                MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'", // 查询apk文件的条件
                null,
                MediaStore.Files.FileColumns.TITLE + " asc");  //以标题升序排列
        while (c.moveToNext()) {
            File filetext = new File(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
            // File.length returns 0 for a missing file as well as an empty one, so stale
            // MediaStore rows whose file is gone are skipped too.
            if (filetext.length() > 0) {//过滤空文件
                //显示apk
                FileBean fileBean = Util.showUninstallAPKIcon(CunChuKonJianActivity.this, c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                // The bean from Util supplies the name, icon, size text and fileSize; isApk and
                // filePath are set here because the adapter's row layout and the deletion depend
                // on them.
                fileBean.isApk = true;
                fileBean.filePath = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                apkList.add(fileBean);
                //累加大小
                allSize = allSize + fileBean.fileSize;

                // what 0 carries the current path so the handler can show scan progress on the
                // main thread, the only thread that may touch the views.
                Message mess = new Message();
                mess.what = 0;
                mess.obj = fileBean.filePath;
                h.sendMessage(mess);
            }
        }
        // The cursor is closed only after every row has been read.
        c.close();
    }

    /**
     * 动态获取文件名字
     *
     * @param files
     */
    private void getFileName(File[] files) {
        // Walks the tree depth first, descending into each subdirectory before going on with its
        // siblings.
        if (files != null) {// 先判断目录是否为空，否则会报空指针
            for (File file : files) {
                if (file.isDirectory()) {
                    getFileName(file.listFiles());
                } else {
                    String fileName = file.getName();
                    if (fileName.endsWith(".log")) {
                        //将文字和路径都存了
                        FileBean b = new FileBean();
                        b.filePath = file.getPath();
                        // The dot is always found because of the .log suffix, and only the last
                        // one is cut: "a.b.log" gives the name "a.b".
                        String name = fileName.substring(0, fileName.lastIndexOf("."));
                        b.name = name;
                        fileList.add(b);
                        //累加文件大小
                        allSize = allSize + file.length();

                        //发送消息
                        Message mess = new Message();
                        mess.what = 0;
                        mess.obj = file.getPath();
                        h.sendMessage(mess);
                    }
                }
            }
        }
        allList.addAll(fileList);
    }

    /**
     * 删除文件集合
     */
    private void deleFile() {
        // deleList holds the same bean objects as allList, so remove drops the shown row. The loop
        // indexes deleList, not allList, so removing from allList inside it does not shift the
        // loop.
        for (int i = 0; i < deleList.size(); i++) {
            File file = new File(deleList.get(i).filePath);
            file.delete();
            allList.remove(deleList.get(i));
            adapter.notifyDataSetChanged();
        }
        // 通知清理完成
        h.sendEmptyMessage(3);
    }

    //自定义点击事件
    class MyOnClistener implements View.OnClickListener {
        /**
         * The bean of the row whose check box was tapped; null in listeners built without an
         * argument, which serve only the buttons.
         */
        private FileBean f;

        public MyOnClistener() {
        }

        public MyOnClistener(FileBean f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            // One listener class serves the back, delete, download and select-all buttons as well
            // as each row's check box, told apart by view id.
            switch (v.getId()) {
                //返回键
                case R.id.cun_chu_fanhiu:
                    CunChuKonJianActivity.this.finish();
                    break;
                //删除
                case R.id.cun_shan_chu:
                    deleFile();
                    break;
                case R.id.cun_chu_sheng_du:
                    // 去下载页面
                    Intent intent = new Intent(CunChuKonJianActivity.this, XiaZaiYiJiangActivity.class);
                    startActivity(intent);
                    break;
                //点击全选
                case R.id.cun_chu_quan_xuan:
                    // quan true means the next tap selects every row; the button image is swapped
                    // to show the opposite action.
                    if (quan) {
                        //如果为真 点击后变为false
                        quan = false;
                        //修改背景
                        quanxuan.setBackgroundResource(R.drawable.dashi_quxiao);
                        // Cleared first so that rows already picked one by one are not added to
                        // deleList a second time.
                        deleList.clear();
                        for (int i = 0; i < allList.size(); i++) {
                            FileBean b = allList.get(i);
                            b.setCheck(true);
                            deleList.add(b);
                        }
                        //刷新页面
                        adapter.notifyDataSetChanged();
                    } else {
                        quanxuan.setBackgroundResource(R.drawable.dashi_quanxuang);
                        quan = true;
                        for (int i = 0; i < allList.size(); i++) {
                            FileBean b = allList.get(i);
                            b.setCheck(false);
                        }
                        deleList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // 点击单选
                case R.id.cun_chu_check:

                    // Flipping the flag and adding or removing the bean together keeps deleList
                    // equal to the set of checked rows.
                    if (f.isCheck) {//如果是真,点击后为假
                        f.isCheck = false;
                        //刷新
                        adapter.notifyDataSetChanged();
                        deleList.remove(f);
                    } else {
                        f.isCheck = true;
                        //刷新
                        adapter.notifyDataSetChanged();
                        deleList.add(f);
                    }

                    break;
            }
        }
    }


    //适配器
    class MyAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(CunChuKonJianActivity.this);

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // Sizes the list from allList, which stays empty until message 2 has copied in the
            // scan results.
            return allList == null ? 0 : allList.size();
        }

        @Override
        public FileBean getItem(int position) {
            return allList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row reuses the views cached in its Holder tag instead of inflating and
            // looking them up again.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.cun_chu_adapter_layout, null);
                holder.imageV = (ImageView) convertView.findViewById(R.id.cun_chu_imgev);
                holder.name = (TextView) convertView.findViewById(R.id.cun_chu_name);
                holder.size = (TextView) convertView.findViewById(R.id.cun_chu_size);
                holder.check = (TextView) convertView.findViewById(R.id.cun_chu_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            //拿到对应的实体
            FileBean fileB = allList.get(position);
            if (fileB.isApk) {//显示apk
                // An APK bean with no size text is shown as an incomplete file, with a generic
                // icon and a size taken from the file's length on disk.
                if (fileB.size != null && !fileB.size.equals("")) {
                    holder.imageV.setBackground(fileB.drawable);
                    holder.name.setText(fileB.name);
                    holder.size.setText(fileB.size);
                } else {//不完整文件不显示大小等

                    holder.imageV.setBackgroundResource(R.drawable.buwan_zheng_apk);
                    holder.name.setText("不完整文件");
                    holder.size.setText(Util.FormetFileSize(new File(fileB.filePath).length()));//计算apk文件大小
                }
            } else {
                holder.imageV.setBackgroundResource(R.drawable.bao_icon);
                holder.name.setText(fileB.name);
                holder.size.setText(Util.FormetFileSize(new File(fileB.filePath).length()));
            }

            if (fileB.isCheck) {//倒勾
                holder.check.setBackgroundResource(R.drawable.dashi_xuan_zehou);
            } else {//空框
                holder.check.setBackgroundResource(R.drawable.dashi_xuan_zeqian);
            }

            //点击事件
            holder.check.setOnClickListener(new MyOnClistener(fileB));

            return convertView;
        }
    }

    static class Holder {
        ImageView imageV;
        TextView name;
        TextView size;
        TextView check;
    }

    //自定义handler
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries a path found during the scan; messages 1 and 2 append apkList to
            // allList, and 2 also shows the total.
            switch (msg.what) {
                case 0:
                    wenJian.setText(msg.obj + "");
                    break;

                case 1:
                    allList.addAll(apkList);
                    adapter.notifyDataSetChanged();
                    break;
                // 扫描完成
                case 2:
                    allList.addAll(apkList);
                    adapter.notifyDataSetChanged();
                    saomiao.setText("扫描完成：");
                    // Integer division by 1024*1024 and truncated: 10485760 bytes shows as 10M.
                    wenJian.setText("可清理" + (allSize / (1024 * 1024)) + "M");
                    // Nothing was found, so the done panel is shown and the download page is
                    // opened straight away.
                    if (allList == null || allList.isEmpty()) {
                        //展示清理完成页面
                        qinliwan.setVisibility(View.VISIBLE);
                        //跳转
                        Intent intent = new Intent(CunChuKonJianActivity.this, XiaZaiYiJiangActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Sent after deletion; if no rows remain, the same done panel and page are shown
                // as for an empty scan.
                case 3:
                    wenJian.setText("清理完成");
                    if (allList == null || allList.isEmpty()) {
                        //展示清理完成页面
                        qinliwan.setVisibility(View.VISIBLE);
                        //跳转
                        Intent intent = new Intent(CunChuKonJianActivity.this, XiaZaiYiJiangActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
