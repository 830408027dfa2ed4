/*
 * Shows the "mine" tab: counts of saved videos, stored photos and 360 media, the size of the two
 * thumbnail caches, the app version, and entries that lead to media lists, about and feedback
 * screens. onCreateView builds the database manager and the image finder, then initViews wires the
 * views and fills in the counts. The cache size is summed on a worker thread and handed back
 * through the handler. Clearing the cache deletes files on a worker thread and then recomputes
 * that size the same way. The cacheSize field is written by the worker and read in the runnable it
 * posts.
 */
package app.editfilm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.camera.AmbaSession;
import app.media.DatabaseManager;
import app.media.MediaInfo;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.DvPhotoActivity;
import com.dravivia.icam.sportdv.app.activity.FeedbackActivity;
import com.dravivia.icam.sportdv.app.activity.MoreAboutActivity;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.FindImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener {

    private TextView photoCountText;
    private TextView videoCountText;
    private TextView count360Text;
    private TextView cacheSizeText;
    private TextView versionText;
    private LinearLayout videoLayout;
    private LinearLayout photoLayout;
    private LinearLayout video360Layout;
    private LinearLayout clearCacheLayout;
    private LinearLayout aboutLayout;
    private RelativeLayout feedbackLayout;
    FindImage finder;
    /**
     * Folder handed to FindImage, built once from the external storage root when the fragment is
     * constructed.
     */
    private String saveDirectory= Environment.getExternalStorageDirectory().getPath()+"/DCIM/WIT/EziCam/";
    private List<MediaInfo> mediaList=new ArrayList<>();
    private ArrayList<String> filePaths=new ArrayList<>();
    private DatabaseManager mediaRepository=null;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. Worker threads post their view updates through it instead of touching views
     * themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what=msg.what;
            super.handleMessage(msg);
        }
    };
    /**
     * Bytes in both thumbnail folders, set by the refreshCacheSize worker and shown divided by
     * 1024.
     */
    long cacheSize=0;
    /**
     * Deletes only the direct children of a directory, one level deep; a missing path or a plain
     * file is left untouched. File.delete returns false for anything it cannot remove, such as a
     * non-empty subdirectory, and that entry stays in place.
     */
    private void clearDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) { // 判断文件是否存在
            return;
        }
        if (file.isDirectory()) { // 判断是否是目录
            String[] children = file.list();// 删除目录中的文件
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File f = new File(path + "/" + children[i]);
                    boolean result = f.delete();
                }
            }
        } else {
            return;
        }
    }
    /**
     * Recursively adds the length of every file under a directory. listFiles returns null for a
     * missing path or a plain file; the exception this raises is caught, so a missing folder
     * contributes 0 bytes.
     */
    public static long calculateSize(File file) {
        long size = 0;
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + calculateSize(files[i]);
                } else {// 如果是文件则累加其大小
                    size = size + files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    /**
     * refreshCacheSize starts first, and its update runs on the handler's looper. When that is the
     * thread running initViews, the update cannot run before this method returns, by which point
     * cacheSizeText has been assigned below.
     */
    private void initViews(View view) {
        refreshCacheSize();
        videoLayout= (LinearLayout) view.findViewById(R.id.vedio_container);
        videoLayout.setOnClickListener(this);
        photoLayout= (LinearLayout) view.findViewById(R.id.photo_container);
        photoLayout.setOnClickListener(this);
        video360Layout= (LinearLayout) view.findViewById(R.id.video_360_container);
        video360Layout.setOnClickListener(this);
        clearCacheLayout= (LinearLayout) view.findViewById(R.id.clear_cache_container);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout= (LinearLayout) view.findViewById(R.id.about_container);
        aboutLayout.setOnClickListener(this);
        cacheSizeText= (TextView) view.findViewById(R.id.cache_size_text);
        versionText= (TextView) view.findViewById(R.id.version_number_text);
        versionText.setText(GlobalApp.getAppVersionName(getContext()));
        //图片，视频，360视频数量
        photoCountText= (TextView) view.findViewById(R.id.mine_photo_count_text);
        videoCountText= (TextView) view.findViewById(R.id.mine_video_count_text);
        count360Text= (TextView) view.findViewById(R.id.mine_video_360_count_text);

        feedbackLayout= (RelativeLayout) view.findViewById(R.id.feet_back_container);
        feedbackLayout.setOnClickListener(this);
        // Reads mediaRepository and finder, so onCreateView must create both before it calls
        // initViews.
        refreshCounts();
    }
    /**
     * Sums both thumbnail folders off the main thread, because a recursive walk over many files
     * would stall the UI. Example: 5000 + 3000 bytes gives 8000/1024 = 7 under integer division,
     * shown as 7KB.
     */
    private void refreshCacheSize(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                File imageThumbs=new File(AmbaSession.imageThumbDir);
                File videoThumbs=new File(AmbaSession.videoThumbDir);
                cacheSize=calculateSize(imageThumbs)+calculateSize(videoThumbs);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tab may have been left while the folders were summed.
                        if (!isAdded()) return;
                        cacheSizeText.setText(getString(R.string.cache_size)+"  "+cacheSize/1024+"KB");
                    }
                });
            }
        }.start();
    }
    /**
     * Video count is the number of database records (the videos the scan saved). Photo count is what
     * the finder reports (the images on storage). The 360 count is every path, from either source, that contains "360Cam".
     */
    private void refreshCounts(){
        // findAllMedia may give null; every use of mediaList checks for that.
        if(mediaList!=null) mediaList.clear();
        mediaList=mediaRepository.findAllMedia();
        filePaths.clear();
        int mediaImgCount=0;
        if(mediaList!=null){
            for(int i=0;i<mediaList.size();i++){
                String path=mediaList.get(i).getmFilePath();
                filePaths.add(path);
            }
            mediaImgCount=mediaList.size();
        }
        filePaths.addAll(finder.getList());
        videoCountText.setText(""+mediaImgCount);
        photoCountText.setText(""+finder.getSize());
        filePaths.clear();

        // The 360 total is built in two passes over filePaths. Database paths containing "360Cam"
        // come first, and fileSize0 is their count; finder paths follow, and fileLast0 is how much
        // the list grew. Example: 3 records with 1 match and 5 found images with 2 matches give
        // fileSize0 = 1 and fileLast0 = 3 - 1 = 2, so the text shows 3. A path found in both
        // sources is counted twice.
        int fileSize0=0;
        int fileLast0=0;
        if(mediaList!=null){
            for(int i=0;i<mediaList.size();i++){
                String path=mediaList.get(i).getmFilePath();
                if(path.contains("360Cam")){
                    filePaths.add(path);
                }
            }
        }
        fileSize0=filePaths.size();
        // getList() is called again on each pass and every element is cast to String, so it must
        // hold path strings.
        for(int i=0;i<finder.getList().size();i++){
            String path= (String) finder.getList().get(i);
            if(path.contains("360Cam")){
                filePaths.add(path);
            }
        }
        fileLast0=filePaths.size()-fileSize0;
        count360Text.setText(""+(fileSize0+fileLast0));
    }
    @Override
    public void onClick(View v) {
        // The three media tiles open the same activity and differ only in the "type_intent" extra;
        // the about and feedback entries open their own screens.
        switch (v.getId()){
            case R.id.vedio_container:
                Intent intent1=new Intent(getActivity(),DvPhotoActivity.class);
                intent1.putExtra("type_intent","TYPE_video");
                startActivity(intent1);
                break;
            case R.id.photo_container:
                Intent intent2=new Intent(getActivity(),DvPhotoActivity.class);
                intent2.putExtra("type_intent","TYPE_photo");
                startActivity(intent2);
                break;
            case R.id.video_360_container:
                Intent intent3=new Intent(getActivity(),DvPhotoActivity.class);
                intent3.putExtra("type_intent","TYPE_360_video");
                startActivity(intent3);
                break;
            case R.id.clear_cache_container:
                // The toast and the recount are posted only after both folders have been
                // processed, so the new size reflects the deletions.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        clearDirectory(AmbaSession.imageThumbDir);
                        clearDirectory(AmbaSession.videoThumbDir);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The tab may have been left while the files were deleted.
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(),getResources().getString(R.string.setting_clear_cache_success),Toast.LENGTH_LONG).show();
                                refreshCacheSize();
                            }
                        });
                    }
                }.start();
                break;
            case R.id.about_container:
                Intent toModelActivity=new Intent(getActivity(), MoreAboutActivity.class);
                startActivity(toModelActivity);
                break;
            case R.id.feet_back_container:
                Intent intent= new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_mine,container,false);
        // Lets the layout extend under a transparent status bar. setStatusBarColor exists only
        // from Lollipop onward, which is why the version is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The finder is given saveDirectory; both objects must exist before initViews because
        // refreshCounts reads them.
        mediaRepository=new DatabaseManager();
        finder=new FindImage(saveDirectory);
        initViews(view);
        return view;
    }
}
