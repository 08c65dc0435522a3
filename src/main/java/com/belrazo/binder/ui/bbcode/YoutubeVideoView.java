/*
 * Shows a YouTube video as a thumbnail, a play button and a title. The constructor stores the
 * video id and then builds the view. It inflates a layout into this LinearLayout, loads the
 * thumbnail for the id with Glide, wires the play button to YoutubePlayActivity, and starts a
 * background task. That task asks the YouTube Data API for the video's snippet. If a title comes
 * back, it is set on the title view and the view is made visible.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UiUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;

public class YoutubeVideoView extends LinearLayout {

    private String videoId;
    private ImageView thumbnailView;
    private ImageView playButton;
    private TextView titleView;

    public YoutubeVideoView(final Context context, final String videoId) {
        super(context);
        // Must be set before initView, which reads videoId for the thumbnail, the click handler
        // and the title request.
        this.videoId = videoId;

        initView(this);
    }

    private void initView(ViewGroup container) {
        final Context context = container.getContext();

        // Inflated with attachToRoot false, then attached explicitly with addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.default_youtube_view, container, false);
        thumbnailView = (ImageView)view.findViewById(R.id.iv_video_src);
        playButton = (ImageView)view.findViewById(R.id.iv_video_play_btn);

        // load the video thumbnail into the image view
        Glide.with(container.getContext())
                .load(String.format("https://img.youtube.com/vi/%s/sddefault.jpg", videoId))
                .into(thumbnailView);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YoutubePlayActivity.start(context, videoId);
            }
        });

        titleView = (TextView)view.findViewById(R.id.tv_video_title);
        addView(view);

        // The task starts only after titleView is found, because onPostExecute writes to it on the
        // main thread.
        FetchTitleTask titleTask = new FetchTitleTask();
        titleTask.execute();
    }


    /**
     * A raw AsyncTask, so the title travels as an Object. doInBackground runs fetchVideoTitle off
     * the main thread, and onPostExecute receives its String or null.
     */
    class FetchTitleTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVideoTitle();
        }

        @Override
        protected void onPostExecute(Object result) {
            // null means no title was obtained, so the title view keeps the state the layout gave
            // it.
            if (result != null) {
                titleView.setText((String)result);
                titleView.setVisibility(VISIBLE);
            }
            super.onPostExecute(result);
        }

        /**
         * Returns the title of the first item in the response. It returns null when the status is
         * not 200 or any step throws, for example when an empty items array makes get(0) throw a
         * JSONException.
         */
        public String fetchVideoTitle() {
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                String urlWithParams = "https://www.googleapis.com/youtube/v3/videos?part=snippet&id=" + videoId + "&fields=items(id,snippet)&key=YOUR_API_KEY";
                URL url = new URL(urlWithParams);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                urlConnection .setRequestProperty("Accept","application/json");
                urlConnection.setRequestMethod("GET");
                if (urlConnection.getResponseCode() == 200) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    String responseString = UiUtils.readStreamToString(in);
                    JSONObject rspJsonObj = new JSONObject(responseString);
                    // The items value is converted back to text and parsed again as a JSONArray.
                    JSONArray jsonItems = new JSONArray(String.valueOf(rspJsonObj.get("items")));
                    JSONObject jsonItem = (JSONObject)jsonItems.get(0);
                    JSONObject jsonSnippet = (JSONObject)jsonItem.get("snippet");
                    return (String)jsonSnippet.get("title");
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on every exit, including the returns inside try, so the
                // stream is closed and the connection released each time.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }
    }
}
