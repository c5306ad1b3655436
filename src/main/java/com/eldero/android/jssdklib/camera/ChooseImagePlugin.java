/*
 * Serves JS bridge calls that pick images from the album, take a photo or record a video, then
 * answer either with Base64 JPEG strings or, after an upload, with the returned addresses. execute
 * stores the size limit and return mode, then shows a choice sheet or starts the camera on the UI
 * thread. Each path checks runtime permissions first, and onRequestPermissionResult resumes the
 * same path by request code 1, 2 or 3. onActivityResult recompresses the results into filelist and
 * mBitmaps, which encoded and uploadImg then read, and every answer or failure goes to
 * mCallbackContext.
 */
package com.eldero.android.jssdklib.camera;

import app.dialog.BottomSheetDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.eldero.android.jssdklib.BaseCordovaPlugin;
import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.choose_image.MultiImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ApiConfig;
import app.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpManager;
import http.UploadService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ta.BitmapUtils;
import ta.FileUriUtils;
import ta.NetworkTypeUtil;

import utils.CryptoUtil;
import utils.FileUtil;
import utils.ToastUtils;

import va.RandomNameGenerator;

import za.TempFileCreator;

/**
 * JS 桥接能力：选择图片、拍照、拍摄视频，并上传到云端或返回base64编码
 */
public class ChooseImagePlugin extends BaseCordovaPlugin {
    /**
     * Rebuilt on every activity result, so a new result replaces the files of the previous one;
     * upload and uploadImg read it.
     */
    private ArrayList<File> filelist; //当前上传的file集合（压缩后的file）
    /**
     * Filled only for image results. A bitmap is added before its file copy, so after a failed
     * copy this list can be longer than filelist; encoded uses these bitmaps, not the files.
     */
    private ArrayList<Bitmap> mBitmaps; //选中图片解码后的bitmap集合
    /**
     * Request codes that route onActivityResult. Permission requests use the literals 1, 2 and 3
     * in their own callback instead of these fields.
     */
    public static int IMAGE_CODE = 1;
    public static int CAPTURE_CODE = 2;
    public static int TAKE_VIDEO_CODE = 3;
    /**
     * Static, so it is shared by every instance: intentCamera sets it before the camera starts,
     * and the CAPTURE_CODE result reads it back.
     */
    public static File mTmpFile;
    private String type; //1:返回base64编码 其他:上传到云端
    /**
     * Limit in KB checked against the compressed file. It defaults to 500, is replaced only when a
     * call passes a non-empty value, and carries over to later calls.
     */
    private Double filesize = 500.0;

    @Override
    public boolean execute(final String action, JSONArray args) throws JSONException {
        // With media turned off, every action reports itself as handled but sends no callback.
        if (!ApiConfig.mediaEnabled) {
            ToastUtils.showToast("媒体资源组件未被开启");
            return true;
        }
        if ("chooseImage".equals(action)) {
            // Argument 0 is the size limit in KB and argument 1 is the return mode; a missing
            // argument becomes an empty string and leaves the current value.
            String filesize = args.optString(0, "");
            type = args.optString(1, "");
            if (filesize != null && !"".equals(filesize)) {
                this.filesize = Double.valueOf(filesize);
            }
            // The sheet is a dialog, so it is built on the UI thread; execute runs on the bridge's.
            cordova.getActivity().runOnUiThread(this::chooseImage);
            return true;
        } else if ("chooseVideoAndPic".equals(action)) {
            // This action reads no arguments, so type and filesize keep whatever an earlier call
            // set.
            cordova.getActivity().runOnUiThread(this::chooseVideoAndPic);
            return true;
        } else if ("takingPictures".equals(action)) {
            String filesize = args.optString(0, "");
            type = args.optString(1, "");
            if (filesize != null && !"".equals(filesize)) {
                this.filesize = Double.valueOf(filesize);
            }
            // Goes straight to the camera, with no choice sheet.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takingPicture();
                }
            });
            return true;
        }
        // Unknown actions return false, which Cordova reports to the caller as an invalid action.
        return false;
    }

    //选择图片（拍照、相册选择）
    private void chooseImage() {
        new BottomSheetDialog.BottomSheetBuilder(cordova.getActivity())
                .setItems(new String[]{"拍照", "从相册中获取"})
                .setOnItemClickListener((item, position) -> {
                    // Positions follow the item array: 0 opens the camera and 1 opens the album.
                    switch (position) {
                        case 0:
                            takingPicture();
                            break;
                        case 1:
                            chooseAlbum();
                    }
                }).create().show();
    }

    private void chooseVideoAndPic() {
        new BottomSheetDialog.BottomSheetBuilder(cordova.getActivity())
                .setItems(new String[]{"拍摄", "拍照", "从相册中获取"})
                .setOnItemClickListener((item, position) -> {
                    // Positions follow the three items: 0 records video, 1 takes a photo and 2
                    // opens the album.
                    switch (position) {
                        case 0:
                            takeVideo();
                            break;
                        case 1:
                            takingPicture();
                            break;
                        case 2:
                            chooseAlbum();
                            break;
                    }
                }).create().show();
    }

    // 跳转相册
    private void chooseAlbum() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The album needs only storage access; a grant under permission code 2 resumes at
            // intentSelectImg.
            if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                intentSelectImg();
            } else {
                cordova.requestPermission(this,2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            intentSelectImg();
        }
    }

    private void takingPicture() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both camera and storage must be held. If either is missing, both are requested
            // together under code 1.
            if (cordova.hasPermission(Manifest.permission.CAMERA) && cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                intentCamera();
            } else {
                cordova.requestPermissions(this,1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            intentCamera();
        }
    }

    private void takeVideo() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Video needs only the camera permission, which is requested under code 3.
            if (cordova.hasPermission(Manifest.permission.CAMERA)) {
                intentVideo();
            } else {
                cordova.requestPermission(this,3, Manifest.permission.CAMERA);
            }
        } else {
            intentVideo();
        }
    }

    // 拍摄视频
    public void intentVideo() {
        // Quality 1 asks the recorder for high quality. The clip is capped at 15 seconds and at
        // the byte limit below.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 设置视频画面清晰度
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // 设置视频文件大小 单位B
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1048576011);
        // 设置视频拍摄时长 单位秒
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        // The result returns with TAKE_VIDEO_CODE and carries the clip's Uri in data.
        cordova.startActivityForResult(this,intent,TAKE_VIDEO_CODE);
    }

    /**
     * 选择图片
     */
    public void intentSelectImg() {
        Intent intent = new Intent(cordova.getActivity(), MultiImageSelectorActivity.class);
        // Lets the user pick at most 6 images; the chosen paths return under select_result.
        intent.putExtra("max_select_count", 6);
        cordova.startActivityForResult(this, intent, IMAGE_CODE);
    }

    /**
     * 拍照
     */
    public void intentCamera() {
        try {
            // If creation throws, any earlier mTmpFile is kept, and the exists check below decides
            // whether the camera starts.
            mTmpFile = TempFileCreator.createTempFile(cordova.getActivity());
        } catch (IOException e) {
        }
        if (mTmpFile != null && mTmpFile.exists()) {
            // The camera writes its image into mTmpFile instead of returning it in data, which is
            // why the CAPTURE_CODE branch reads the file.
            Intent intent = FileUriUtils.getCameraIntent(mTmpFile);
            cordova.startActivityForResult(this, intent, CAPTURE_CODE);
        } else {
            ToastUtils.showToast(R.string.mis_error_image_not_exist);
            Toast.makeText(cordova.getActivity(), R.string.mis_error_image_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result from any of the three requests is answered as a success with result
        // cancel, not as an error.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_CODE) {
                //选择图片
                ArrayList<String> selectImgs = data.getStringArrayListExtra("select_result");
                filelist = new ArrayList<>();
                mBitmaps = new ArrayList<>();
                //遍历获取选中图片的路径
                for (String selectImg : selectImgs) {
                    // Each image is handled on its own: an exception drops only that image's file,
                    // and a bitmap already added stays in mBitmaps.
                    try {
                        File file = new File(selectImg);
                        // Decoding is sampled toward 480x800, so the JPEG written below comes from
                        // the reduced bitmap, not from the original file.
                        Bitmap bm = BitmapUtils.decodeSampledBitmap(selectImg, 480, 800);
                        mBitmaps.add(bm);
                        String name = RandomNameGenerator.generateName();
                        // The copy gets a random base name and keeps the original extension, so
                        // a.png becomes a random name ending in .png in picturesDir, although JPEG
                        // data is then written into it.
                        String filepath = ApiConfig.picturesDir + name + "." + file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        if (FileUtil.copyFile(file.getAbsolutePath(), filepath)) {
                            file = new File(filepath);
                            // Overwrites the copy with the bitmap at quality 40. The copy step
                            // only creates the file under its new name.
                            FileOutputStream fos = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                            fos.close();
                            // Size in whole KB, for example 600000 bytes gives 585. That is above
                            // the default 500, so the file is rewritten once at quality 30, and
                            // the size is not checked again.
                            long size = FileUtil.getFileSize(file) / 1024;
                            if (size > filesize) {
                                fos = new FileOutputStream(file);
                                bm.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                                fos.close();
                            }
                            filelist.add(file);
                        }
                    } catch (Exception e) {
                    }
                }
                // Runs even when every image failed; encoded then reads mBitmaps, and upload reads
                // filelist.
                if ("1".equals(type)) {
                    encoded();
                } else {
                    upload();
                }
            } else if (requestCode == CAPTURE_CODE) {
                // The photo is overwritten in place at quality 40 and, if it is still above
                // filesize KB, at quality 30.
                if (mTmpFile != null) {
                    filelist = new ArrayList<>();
                    mBitmaps = new ArrayList<>();
                    try {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(mTmpFile.getAbsolutePath(), 480, 800);
                        mBitmaps.add(bitmap);
                        FileOutputStream fos = new FileOutputStream(mTmpFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                        fos.close();
                        long size = FileUtil.getFileSize(mTmpFile) / 1024;
                        if (size > filesize) {
                            fos = new FileOutputStream(mTmpFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                            fos.close();
                        }
                    } catch (Exception e) {
                    }
                    // Added even when decoding or recompression threw, so the file is queued in
                    // whatever state it was left.
                    filelist.add(mTmpFile);
                    if ("1".equals(type)) {
                        encoded();
                    } else {
                        upload();
                    }
                }
            } else if (requestCode == TAKE_VIDEO_CODE) {
                // Video ignores type and is always uploaded.
                filelist = new ArrayList<>();
                Uri videoUrl = data.getData();
                if (videoUrl != null) {
                    // Resolves the returned Uri to a File for the multipart body.
                    File videoFile = FileUtil.getFile(cordova.getActivity(),videoUrl);
                    filelist.add(videoFile);
                    upload();
                }
            }
        } else {
            // A cancel is reported through success, so the JS side must inspect result to tell it
            // apart.
            JSONObject object = new JSONObject();
            try {
                object.put("result", "cancel");
                object.put("message", "用户已取消");
            } catch (JSONException e) {
            }
            this.mCallbackContext.success(object);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; for request 1 that is CAMERA. A dismissed dialog
        // gives no results and counts as refused.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentCamera();
        } else if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentSelectImg();
        } else if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentVideo();
        } else {
            // Every refusal, whatever the code, fails with the same message.
            fail("您已拒绝权限，无法使用组件");
        }
    }

    private void upload() {
        // Only the network type none stops the upload; every other value goes ahead.
        final String networkType = NetworkTypeUtil.getNetworkType();
        if ("none".equals(networkType)) {
            fail("网络连接异常！");
            return;
        }
        uploadImg();
    }

    private void uploadImg() {
        // One timestamp feeds both the signed string and the time sent with the request, so the
        // two match.
        long currentTime = System.currentTimeMillis();
        // The millisecond time is followed by two fixed strings, and CryptoUtil.digest turns the
        // result into the sign.
        String str = currentTime + "YOUR_APP_SECRET" + "YOUR_APP_ID";
        String sign = CryptoUtil.digest(str);
        UploadService service = HttpManager.intance.getService(UploadService.class);
        Map<String, RequestBody> params = new HashMap<>();
        // The null check makes a missing filelist produce a request with no parts instead of an
        // exception.
        for (int i = 0; filelist != null && i < filelist.size(); i++) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), filelist.get(i));
            String filename = filelist.get(i).getName().toLowerCase();
            if (filename.endsWith("mp4") || filename.endsWith("3gp")) {
                // 视频文件
                params.put("videofile\"; filename=\"" + filelist.get(i).getName(), fileBody);
            } else {
                // Pictures are keyed by list index: three images give picfile, picfile1 and
                // picfile2.
                if (i == 0) {
                    params.put("picfile\"; filename=\"" + filelist.get(i).getName(), fileBody);
                } else {
                    params.put("picfile" + i + "\"; filename=\"" + filelist.get(i).getName(), fileBody);
                }
            }
        }
        // Sent asynchronously, and the callbacks below answer the JS side.
        Call<String> call = service.upload(ApiConfig.uploadUrl, "YOUR_APP_ID", String.valueOf(currentTime), sign, params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A missing or empty body counts as failure; Retrofit also returns a null body for
                // non-2xx responses.
                String res = response.body();
                if (res == null || "".equals(res)) {
                    fail("图片保存到云端失败！");
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        String result = json.optString("result", "false");
                        String picjsonArray = json.optString("picjsonArray", ""); // 图片地址
                        String videoJson = json.optString("videojson", ""); // 视频地址
                        // Only "true" answers with the addresses; any other value or a JSON error
                        // answers result "false".
                        if ("true".equals(result)) {
                            // picjsonArray arrives as a string and is parsed here, so the JS side
                            // receives a real array.
                            JSONArray pictures = JsonParser.parseArray(picjsonArray);
                            // Files are cleared only after a successful upload; after a failure
                            // they remain in picturesDir.
                            deleteFile();
                            JSONObject object = new JSONObject();
                            object.put("result", "true");
                            object.put("picPath", pictures); // 返回所有图片地址
                            object.put("videoPath", videoJson);
                            object.put("audioPath", "");
                            mCallbackContext.success(object);
                        } else {
                            fail("图片保存到云端失败！");
                        }
                    } catch (JSONException e) {
                        fail("图片保存到云端失败！");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                fail("图片保存到云端失败！");
            }
        });
    }


    /**
     * 删除图片目录下的文件
     */
    private void deleteFile() {
        // Empties the whole pictures directory, not only the files of the current upload.
        File dir = new File(ApiConfig.picturesDir);
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            // 先重命名，再删除
            for (File file : files) {
                // Each file is renamed by appending the current millis and is then deleted under
                // that new name; if the rename fails, the file is left in place.
                File toBeDeleted = new File(file.getAbsolutePath() + System.currentTimeMillis());
                if (file.renameTo(toBeDeleted)) {
                    toBeDeleted.delete();
                }
            }
        }
    }

    /**
     * 不上传图片时直接返回base64编码
     */
    private void encoded() {
        JSONArray array = new JSONArray();
        // Encodes the decoded bitmaps, not the compressed files, so the quality 40 and 30 steps
        // and filesize do not apply. An empty list still answers true with an empty array.
        for (Bitmap bitmap : mBitmaps) {
            byte[] pic = BitmapUtils.compressToBytes(bitmap, Bitmap.CompressFormat.JPEG);
            // NO_WRAP keeps each string on a single line inside the JSON value.
            String encodeResult = Base64.encodeToString(pic, Base64.NO_WRAP);
            array.put(encodeResult);
        }
        // Same shape as the upload answer, except that picPath holds Base64 strings instead of
        // addresses.
        JSONObject object = new JSONObject();
        try {
            object.put("result", "true");
            object.put("picPath", array);
            object.put("videoPath", "");
            object.put("audioPath", "");
        } catch (JSONException e) {
        }
        mCallbackContext.success(object);
    }
}
