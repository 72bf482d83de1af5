/*
 * Builds and launches the Intents for taking a photo, picking one from the gallery and cropping an
 * image. Each is started with startActivityForResult and one of the request codes below, so the
 * caller's onActivityResult can tell the results apart. Most actions come in two overloads. The
 * one taking the Activity first puts the output name in the external cache directory, and the one
 * taking it last treats the string as a full path. The caller chains the steps itself, cropping
 * either a camera file or the Uri returned by a pick.
 */
package com.cj.base.utils.takephoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;

/**
 * desc   : 拍照或从相册中得图片工具类。
 */

public class CameraManager {

  /**
   * Request codes passed to startActivityForResult, which callers compare against in
   * onActivityResult.
   */
  public static final int TAKE_PHOTO = 0x1111;
  public static final int PICK_PHOTO = 0x1112;
  public static final int CROP_PHOTO= 0x1113;
  public static final int TAKE_VIDEO = 0x1114;

  /**
   * 拍摄照片
   * @param outputImage 照片的存储文件名称
   * @param activity 需要使用的activity
   */
  public static void takePhoto(Activity activity, String outputImage) {
    // false: outputImage is a file name placed in the external cache directory.
    Intent intent = getPhotoIntent(activity, outputImage, false);
    if (intent != null) {
      activity.startActivityForResult(intent, TAKE_PHOTO);
    }
  }
  /**
   * 拍摄照片
   * @param outputImage 照片的存储文件
   * @param activity 需要使用的activity
   */
  public static void takePhoto(String outputImage,Activity activity) {
    // true: outputImage is used as the complete file path.
    Intent intent = getPhotoIntent(activity, outputImage, true);
    if (intent != null) {
      activity.startActivityForResult(intent, TAKE_PHOTO);
    }
  }

  /**
   * 自相册中选择照片
   * @param activity 需要使用的activity
   */
  public static void pickPhoto(Activity activity) {
    // The chosen image comes back as the data Uri of the result Intent, which cropPhotoForAlbum
    // reads.
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    activity.startActivityForResult(intent, PICK_PHOTO);
  }

  /**
   * 剪裁照片
   * @param activity 使用的activity
   * @param imageFile 原图的文件信息
   * @param outputImage 剪裁过后的存储文件
   * @param isEqual 是否等比例剪裁
   */
  public static void cropPhotoForCapture(Activity activity, File imageFile,
      String outputImage,boolean isEqual) {
    //裁剪图片意图
    Intent intent = new Intent("com.android.camera.action.CROP");
    //裁剪的原图的URI地址 和 得到的数据存放位置
    Uri imageUri = FileProvider7.getUriForFile(activity, imageFile);
    intent.setDataAndType(imageUri, "image/*");

    intent.putExtra("scale", true);
    // 添加这一句表示对目标应用临时授权该Uri所代表的文件. 用于调用系统剪切功能，也考虑在同一应用跳转时使用
    FileProvider7.grantPermissions(activity, intent,imageUri,true);
    // isEqual adds an aspectX and aspectY of 1, which gives a square crop box. Without it no ratio
    // is set.
    if (isEqual) {
      //X方向上的比例 Y方向上的比例
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
    }

    // The cropped image goes to outputImage in the external cache directory. The output Uri gets
    // its own grant so the crop app can write to it.
    File out = new File(activity.getExternalCacheDir(), outputImage);
    Uri outputUri = FileProvider7.getUriForFile(activity, out);
    //输出地址
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    FileProvider7.grantPermissions(activity, intent, outputUri, true);
    activity.startActivityForResult(intent, CROP_PHOTO);
  }

  public static void cropPhotoForCapture(File imageFile, String outputImage,boolean isEqual,Activity activity) {
    //裁剪图片意图
    Intent intent = new Intent("com.android.camera.action.CROP");
    //裁剪的原图的URI地址 和 得到的数据存放位置
    Uri imageUri = FileProvider7.getUriForFile(activity, imageFile);
    intent.setDataAndType(imageUri, "image/*");
    intent.putExtra("scale", true);
    // 添加这一句表示对目标应用临时授权该Uri所代表的文件. 用于调用系统剪切功能，也考虑在同一应用跳转时使用
    FileProvider7.grantPermissions(activity, intent,imageUri,true);
    if (isEqual) {
      //X方向上的比例 Y方向上的比例
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
    }

    // Unlike the Activity-first overload, this one takes outputImage as a full path.
    File out = new File(outputImage);
    Uri outputUri = FileProvider7.getUriForFile(activity, out);
    //输出地址
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    FileProvider7.grantPermissions(activity, intent, outputUri, true);
    activity.startActivityForResult(intent, CROP_PHOTO);
  }

  public static void cropPhotoForCapture(File imageFile, String outputImage,Activity activity) {
    // Defaults isEqual to true, so the crop is square.
    cropPhotoForCapture(imageFile,outputImage,true,activity);
  }

  public static void cropPhotoForCapture(Activity activity, File imageFile, String outputImage) {
    cropPhotoForCapture(activity,imageFile,outputImage,true);
  }

  /**
   * 剪裁照片
   * @param activity 使用的activity
   * @param data 相册返回的原图信息
   * @param outputImage 剪裁过后的存储文件
   * @param isEqual 是否等比例剪裁
   */
  public static void cropPhotoForAlbum(Activity activity, Intent data,String outputImage,
      boolean isEqual) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    //跳转到选择相片界面时，data携带了数据
    Uri imageUri = data.getData();
    // data must be the non-null result Intent of a PICK_PHOTO request, because getData is called
    // on it directly.
    intent.setDataAndType(imageUri, "image/*");
    intent.putExtra("scale", true);

    // 添加这一句表示对目标应用临时授权该Uri所代表的文件. 用于调用系统剪切功能，也考虑在同一应用跳转时使用
    FileProvider7.grantPermissions(activity, intent,imageUri,true);
    if (isEqual){
      //X方向上的比例 Y方向上的比例
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
    }

    File out = new File(activity.getExternalCacheDir(), outputImage);
    Uri outputUri = FileProvider7.getUriForFile(activity, out);
    //输出地址
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    FileProvider7.grantPermissions(activity, intent, outputUri, true);

    activity.startActivityForResult(intent, CROP_PHOTO);
  }

  public static void cropPhotoForAlbum(Intent data, String outputImage,boolean isEqual, Activity activity) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    //跳转到选择相片界面时，data携带了数据
    Uri imageUri = data.getData();
    intent.setDataAndType(imageUri, "image/*");
    intent.putExtra("scale", true);

    // 添加这一句表示对目标应用临时授权该Uri所代表的文件. 用于调用系统剪切功能，也考虑在同一应用跳转时使用
    FileProvider7.grantPermissions(activity, intent,imageUri,true);
    if (isEqual){
      //X方向上的比例 Y方向上的比例
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
    }

    // outputImage is a full path here, while the Activity-first overload places it in the external
    // cache directory instead.
    File out = new File(outputImage);
    Uri outputUri = FileProvider7.getUriForFile(activity, out);
    //输出地址
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    FileProvider7.grantPermissions(activity, intent, outputUri, true);

    activity.startActivityForResult(intent, CROP_PHOTO);
  }

  public static void cropPhotoForAlbum(Intent data, String outputImage,Activity activity) {
    cropPhotoForAlbum(data,outputImage,true,activity);
  }
  public static void cropPhotoForAlbum(Activity activity,Intent data, String outputImage) {
    cropPhotoForAlbum(activity,data,outputImage,true);
  }

  private static Intent getPhotoIntent(Context context,String outputImage,boolean flag) {

    //照片的存储文件，flag 为 true 时 outputImage 为完整路径
    File catchImageFile;
    if (!flag) {
      catchImageFile = new File(context.getExternalCacheDir(), outputImage);
    }else {
      catchImageFile=new File(outputImage);
    }
    //如果文件已经存在删除
    if (catchImageFile.exists()){
      // Any existing file is deleted first, so the camera writes a new image instead of leaving an
      // old one in place.
      catchImageFile.delete();
    }

    Intent intent = new Intent();
    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    // The image is written to the file behind this Uri, so the caller finds it at the name or path
    // it passed in rather than in the result Intent.
    Uri uri = FileProvider7.getUriForFile(context, catchImageFile);
    //打开文件写入内容使用uri
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    return intent;
  }


}
