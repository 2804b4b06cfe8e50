/*
 * Turns a broadcast JSON payload into lists of image URLs and passes them, or a failure flag, to
 * the listener. onReceive extracts the login token and the result list, keeps entries whose
 * kisekae_flg is 0, and chooses the callback from the tab and the flags fixed at construction.
 */
package jp.obtenor.app.cocoppa_pot.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.select.OnDataForCocoPPaListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataReceiver extends BroadcastReceiver {

    private OnDataForCocoPPaListener listener;
    private boolean enabled;
    private int pageIndex;
    /**
     * Kept across broadcasts: if parsing fails before the list is read, the value from the
     * previous broadcast is passed on.
     */
    private boolean hasMore;
    private String tab = "";
    private boolean failOnEmpty;

    public JsonDataReceiver(int id, OnDataForCocoPPaListener listener, boolean enabled, int pageIndex, String tab, boolean failOnEmpty){
        this.listener = listener;
        this.enabled = enabled;
        this.pageIndex = pageIndex;
        this.tab = tab;
        this.failOnEmpty = failOnEmpty;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

	      // The key_like payload wins; key_rank is read only when key_like is absent.
	      String jsonData = intent.getExtras().getString("key_like");
	      if(jsonData == null)
	    	  jsonData = intent.getExtras().getString("key_rank");
	      
	      // Left empty when user_data or login_token is missing, which the dispatch below counts
	      // as having no token.
	      String token = "";
	      try {
	          token = new JSONObject(jsonData).getJSONObject("user_data").getString("login_token");
	      } catch (JSONException e) { }

	      ArrayList<String> imageSmall = new ArrayList<String>();
	      ArrayList<String> imageFull = new ArrayList<String>();
	      ArrayList<Integer> imgHeights = new ArrayList<Integer>();
          try {
              JSONObject obj = new JSONObject(jsonData).getJSONObject("result");
              JSONArray array = obj.getJSONArray("list");
              // a full page of 60 entries means more may follow
              hasMore = array.length() >= 60;

              // image_full and img_height are added only when present, so those lists can be
              // shorter than imageSmall; a JSONException mid-loop keeps the entries added so far.
              for(int iter = 0; iter < array.length(); iter++)
                  if (array.getJSONObject(iter).getInt("kisekae_flg") == 0) {
                      imageSmall.add(array.getJSONObject(iter).getString("image"));
                      if (array.getJSONObject(iter).has("image_full"))
                          imageFull.add(array.getJSONObject(iter).getString("image_full"));
                      if (array.getJSONObject(iter).has("img_height"))
                    	  imgHeights.add(Integer.parseInt(array.getJSONObject(iter).getString("img_height")));
                  }

          } catch (JSONException e) { }

          if(enabled) {
              switch (tab) {
                  case "tab1":
                      // Fails when there is no token on page 0 or, with failOnEmpty, when no entry
                      // was kept; e.g. pageIndex 0 with an empty token calls
                      // onDataForCocoPPaListener(false).
                      if ((token.equals("") && pageIndex == 0) || (imageSmall.size() == 0 && failOnEmpty))
                          listener.onDataForCocoPPaListener(false);
                      else
                          listener.onDataForCocoPPaListener(imageSmall, imageFull, imgHeights, hasMore, tab);
                      return;
                  case "tab2":
                      // tab2 delivers its lists even when they are empty or there is no token.
                      listener.onDataForCocoPPaListener(imageSmall, imageFull, imgHeights, hasMore, tab);
                      return;
              }

              // Any other tab uses the same failure test, but its success callback has no tab
              // argument.
              if ((token.equals("") && pageIndex == 0) || (imageSmall.size() == 0 && failOnEmpty))
                  listener.onDataForCocoPPaListener(false);
              else
                  listener.onDataForCocoPPaListener(imageSmall, imageFull, imgHeights, hasMore);
          }
	}
}
