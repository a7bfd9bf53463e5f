/*
 * Background task that, for a path containing ".gif", reads that local file fully into a byte
 * array and returns it. Other paths, a null path and failures all yield null.
 */
package com.cn.vallator.preview.simpletouchimageview;

import android.os.AsyncTask;

import com.cn.vallator.utils.Lg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageViewDataDownloader extends AsyncTask<String, Void, Object> {

  private static final String TAG = "GifDataDownloader";
  private int screenHeight;
  private int screenWidth;

  public ImageViewDataDownloader(int screenWidth, int screenHeight) {
    this.screenHeight = screenHeight;
    this.screenWidth = screenWidth;
  }

  @Override
  protected Object doInBackground(String... params) {

    // Only the first argument is read.
    String path = params[0];
    if (path == null)
      return null;

    try {
      // This is a substring match, so a path such as "a.gif.png" also qualifies. The path is
      // opened as a file on disk.
      if (path.contains(".gif")) {
        return assetToByteArray(path);
      }
    }catch (Exception e) {
      Lg.e("GifDecode OOM: " + path);
    }
    return null;
  }

  /**
   * Copies the file one byte at a time through a buffered stream. On an IOException it returns
   * null, and both streams are closed in finally in every case.
   */
  public byte[] assetToByteArray(String path){
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    File file = new File(path);
    byte[] image = null;
    InputStream is = null ;
    int b;
    try {
        is = new BufferedInputStream(new FileInputStream(file));
        while ((b = is.read()) != -1) {
            outStream.write(b);
        }
        image = outStream.toByteArray();
    } catch (IOException e) {
    } finally {
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
        }
        try {
            outStream.close();
        } catch (IOException e) {
        }
    }
    return image;
  }
}
