/*
 * Supplies square image cells whose pictures are fetched over the network from URLs listed in the
 * stored "topup_packet" reply. The constructor parses the "topup_packet" entry of the "data"
 * preferences once into the url array, and getCount reports its length. Each getView call tags the
 * cell with its URL and starts a new DownloadImagesTask, which downloads and decodes the bitmap
 * off the UI thread and sets it only if the cell still carries that URL. Nothing is cached, so a
 * cell shown again is downloaded again.
 */
package com.selbera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {
    private final String LOG_TAG = getClass().getSimpleName();

    private Context mContext;
    private String[] url;

    /**
     * Shared between getView calls and overwritten by each one; the view returned is the one just
     * assigned.
     */
    ImageView imageView = null;

    public ImageAdapter(Context c) {
        Log.d(LOG_TAG, "One");
        mContext = c;
        SharedPreferences shared = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String topupPacket = shared.getString("topup_packet","");
        // The toast does not stop the method. An empty string makes the JSONObject constructor
        // throw, and the 401 reply parses but has no topup_packet array, so in both cases url
        // stays null and getCount gives 0.
        if(topupPacket.equals("") || topupPacket.equals("{\"success\":false,\"msg\":\"401 Unauthorized\"}")){
            Toast.makeText(mContext, "Data Empty!", Toast.LENGTH_SHORT).show();
        }

        try {
            JSONObject jsonObject = new JSONObject(topupPacket);
            JSONArray imageUrlJsonArray = jsonObject.getJSONArray("topup_packet");

            // One URL slot per packet entry, in reply order, so cell position equals packet index.
            url = new String[imageUrlJsonArray.length()];
            for(int i=0; i<url.length; i++){
                JSONObject image = imageUrlJsonArray.getJSONObject(i);
                url[i] = image.getString("blanja_item_img_url");
                Log.d(LOG_TAG, url[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // url stays null when the stored packet data could not be parsed
        return url == null ? 0 : url.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are offered; the grid only needs getCount and getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its size and scale settings, so only new cells are configured.
        if (convertView == null) {

            imageView = new ImageView(mContext);
            // Fixed 200 by 200 pixel cells in an AbsListView parent, cropped to fill.
            imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);

        } else {
            imageView = (ImageView) convertView;
        }

        // The tag is both the download source and the marker onPostExecute compares against to
        // drop results for a recycled cell.
        imageView.setTag(url[position]);
        DownloadImagesTask task = new DownloadImagesTask();
        task.execute(imageView);

        return imageView;
    }

    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        /**
         * Kept on the task so the UI-thread callback knows which view and URL this download
         * belonged to.
         */
        ImageView imageView = null;
        String url = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            // The URL is captured when the task starts; later getView calls may retag the same
            // view.
            url = imageView.getTag().toString();
            return download_Image(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. The bitmap is null when the download or decoding failed,
            // which clears the image. A view recycled for another row since then keeps its own.
            if (url.equals(imageView.getTag()))
                imageView.setImageBitmap(result);
        }

        /**
         * Opens the URL, decodes the whole stream into a bitmap and returns it, or null when an
         * IOException occurs or the data is not a decodable image.
         */
        private Bitmap download_Image(String url) {

            Bitmap bitmap = null;
            InputStream inputStream = null;
            BufferedInputStream bufferedInputStream = null;
            try {

                URLConnection connection = new URL(url).openConnection();
                connection.connect();

                inputStream = connection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);

                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                bufferedInputStream.close();
                inputStream.close();

            } catch (IOException e) {
                // Failures are only logged; the null bitmap clears the cell in onPostExecute.
                Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
            }

            return bitmap;
        }
    }

}
