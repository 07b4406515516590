/*
 * Polls a remote XML-RPC method each time a broadcast arrives and turns newly updated posts and
 * videos into one system notification. onReceive starts an UpdatePage task. On the main thread,
 * onPreExecute reads the last check time and the ringtone from default preferences. doInBackground
 * then fetches and parses the JSON list and posts at most one notification, and onPostExecute
 * stores the new check time. An item counts as new only when its updateTime is greater than the
 * stored time, and both are in seconds, so the stored value must stay in seconds for the
 * comparison to hold.
 */
package com.welririo.ciaksocialtv;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificaPost extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The fetch is moved off the receiver's main thread into an AsyncTask, which keeps the
        // given context for the whole run.
        new UpdatePage(context).execute();
    }
    /**
     * Holds per-run state. prefs, lastUpdate and sound are filled in onPreExecute, and AsyncTask's
     * call order makes sure that happens before doInBackground reads them.
     */
    private class UpdatePage extends AsyncTask<Void, Item, Void> {
        SharedPreferences prefs;
        Context context;
        String sound;
        public UpdatePage(Context context) {
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The endpoint comes from the xmlrpc_url preference, with the built-in address as
                // the default; a malformed value ends the run through the MalformedURLException
                // branch.
                XMLRPCClient client = new XMLRPCClient(new URL(prefs.getString("xmlrpc_url", "https://www.newsportal.example/xmlrpc.php")));
                // The cast assumes the remote method returns its result as a JSON array encoded in
                // a String.
                String json_string = (String) client.call("cs.getUltimaOra");
                try {
                    // A parse error here, or a missing key in any item, jumps to the JSONException
                    // branch, which cancels the task: no notification is shown and the check time
                    // is not advanced.
                    JSONArray jArray = new JSONArray(json_string);
                    // Tapping the summary opens MainActivity; request code 2 with
                    // FLAG_UPDATE_CURRENT keeps a matching PendingIntent and replaces its extras.
                    Intent summaryIntent = new Intent(context, MainActivity.class);
                    // Creates an Intent for the Activity
                    PendingIntent summaryPendingIntent =

                            PendingIntent.getActivity(context, 2, summaryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Only the shared look is set here; the title and inbox style are added after
                    // the loop, once the count of new items is known.
                    NotificationCompat.Builder summaryNotificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_stat_icon_100)
                            .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                            .setContentIntent(summaryPendingIntent)
                            .setAutoCancel(true);
                    Intent resultIntent;
                    // Collects one line per new item; it is shown only when more than one item is
                    // new.
                    NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                    // Sets the ID of the notification
                    int mNotificationId = 2;
                    // Gets an instance of the NotificationManager service
                    NotificationManager mNotifyMgr =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    PendingIntent resultPendingIntent;
                    // Replaced for every new item, so after the loop it describes the last new
                    // item in array order; with exactly one new item, that is the only one.
                    NotificationCompat.Builder singleNotificationBuilder = new NotificationCompat.Builder(context);
                    // Image URL of the last new item, loaded only for the single-item
                    // notification.
                    String image = "";
                    // The count of new items chooses between the summary, the single notification,
                    // or nothing.
                    int added = 0;
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // Checks for cancellation between items; returning here skips any
                        // notification for this run.
                        if (isCancelled()) return null;
                        Item itemT;
                        JSONObject post = jArray.getJSONObject(i);
                        // Only the post and cs_tv types are read; any other tipo value is skipped
                        // and not counted.
                        switch ( post.getString("tipo") ) {
                            case "post":
                                itemT = new ArticleItemData();
                                ( (ArticleItemData) itemT).titolo = post.getString("titolo");
                                ( (ArticleItemData) itemT).immagine = post.getString("immagine");
                                ( (ArticleItemData) itemT).riassunto = post.getString("riassunto");
                                ( (ArticleItemData) itemT).categoria = post.getString("categoria");
                                ( (ArticleItemData) itemT).citta = post.getString("citta");
                                ( (ArticleItemData) itemT).rubrica = post.getString("rubrica");
                                ( (ArticleItemData) itemT).data = post.getString("data");
                                ( (ArticleItemData) itemT).slug = post.getString("slug");
                                ( (ArticleItemData) itemT).autore = post.getString("autore");
                                ( (ArticleItemData) itemT).fotoAutore = post.getString("fotoAutore");
                                ( (ArticleItemData) itemT).updateTime = post.getInt("updateTime");

                                // lastUpdate is unboxed for the comparison; with a stored 1000, an
                                // item with updateTime 1005 counts as new, while one with 1000
                                // does not.
                                if (( (ArticleItemData) itemT).updateTime > lastUpdate) {
                                    ++added;
                                    style.addLine(( (ArticleItemData) itemT).titolo);
                                    resultIntent = new Intent(context, ArticleActivity.class);
                                    resultIntent.putExtra("articleItemData", ( (ArticleItemData) itemT));
                                    // FLAG_CANCEL_CURRENT drops an existing matching PendingIntent
                                    // before making a new one, so the extra carries this article.
                                    resultPendingIntent =
                                            PendingIntent.getActivity(context, 2, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    singleNotificationBuilder = new NotificationCompat.Builder(context)
                                            .setSmallIcon(R.drawable.ic_stat_icon_100)
                                            .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                            .setContentTitle("Nuovo Articolo su NewsPortal")
                                            .setContentText(( (ArticleItemData) itemT).titolo)
                                            .setAutoCancel(true)
                                            .setSound(Uri.parse(sound))
                                            .setContentIntent(resultPendingIntent);
                                    image = ( (ArticleItemData) itemT).immagine;
                                }
                                break;
                            case "cs_tv":
                                itemT = new VodItemData();
                                ( (VodItemData) itemT).titolo = post.getString("titolo");
                                ( (VodItemData) itemT).immagine = post.getString("immagine");
                                ( (VodItemData) itemT).riassunto = post.getString("riassunto");
                                ( (VodItemData) itemT).format = post.getString("format");
                                ( (VodItemData) itemT).canale =
                                        post.getString("canale");
                                ( (VodItemData) itemT).data = post.getString("data");
                                ( (VodItemData) itemT).spot_richiesti = post.getInt("spot_richiesti");
                                ( (VodItemData) itemT).video = post.getString("video");
                                ( (VodItemData) itemT).slug = post.getString("slug");
                                ( (VodItemData) itemT).updateTime = post.getInt("updateTime");
                                if (( (VodItemData) itemT).updateTime > lastUpdate) {
                                    ++added;
                                    // A video line reads as title, format and date, for example
                                    // Title - Format ( date ).
                                    style.addLine(( (VodItemData) itemT).titolo + " - " + ( (VodItemData) itemT).format + " ( " + ( (VodItemData) itemT).data + " )");
                                    resultIntent = new Intent(context, VodActivity.class);
                                    resultIntent.putExtra("vodItemData", ( (VodItemData) itemT));
                                    // Unlike the article branch, this uses FLAG_UPDATE_CURRENT,
                                    // which keeps a matching PendingIntent and swaps in the new
                                    // extras.
                                    resultPendingIntent =
                                            PendingIntent.getActivity(context, 2, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    singleNotificationBuilder = new NotificationCompat.Builder(context)
                                            .setSmallIcon(R.drawable.ic_stat_icon_100)
                                            .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                            .setContentTitle("Nuovo Video su NewsPortal")
                                            .setContentText(( (VodItemData) itemT).titolo + " - " + ( (VodItemData) itemT).format + " ( " + ( (VodItemData) itemT).data + " )")
                                            .setAutoCancel(true)
                                            .setSound(Uri.parse(sound))
                                            .setContentIntent(resultPendingIntent);
                                    image = ( (VodItemData) itemT).immagine;

                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // With two or more new items, only the inbox summary is posted, and its title
                    // embeds the count, for example 3 novità su NewsPortal.
                    if (added > 1) {
                        style.setBigContentTitle(added + " novità su NewsPortal");
                        summaryNotificationBuilder.setStyle(style) .setContentTitle(added + " novità su NewsPortal");
                        // Both outcomes use id 2, so a later notification replaces one still on
                        // screen instead of stacking.
                        mNotifyMgr.notify(mNotificationId, summaryNotificationBuilder.build());

                    } else if (added == 1) {
                        // Loads the image synchronously, which blocks this background thread until
                        // the bitmap is ready, then sets it as the large icon.
                        singleNotificationBuilder.setLargeIcon(ImageLoader.getInstance().loadImageSync(image, new DisplayImageOptions.Builder()
                                .postProcessor(new BitmapProcessor() {
                                    @Override
                                    public Bitmap process(Bitmap bmp) {
                                        // Crops the centred square: for 400x300, min is 300, x is
                                        // 200-150=50 and y is 150-150=0, giving a 300x300 bitmap.
                                        int min = Math.min(bmp.getHeight(), bmp.getWidth());
                                        return Bitmap.createBitmap(bmp, bmp.getWidth() / 2 - min / 2, bmp.getHeight() / 2 - min / 2, min, min);
                                    }
                                }).build()));
                        // With zero new items nothing is posted, but onPostExecute still advances
                        // the check time.
                        mNotifyMgr.notify(mNotificationId, singleNotificationBuilder.build());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancel(false);
                }

            } catch (XMLRPCServerException e){
                // Server faults, transport errors and bad URLs all cancel the task without a
                // notification.
                cancel(false);
            } catch (XMLRPCException e) {
                cancel(false);
            } catch (MalformedURLException e) {
                cancel(false);
            }

            return null;
        }
        /**
         * Seconds of the last successful check, 0 when never stored, so on a first run every item
         * with a positive updateTime counts as new.
         */
        Long lastUpdate;
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so these fields are ready when the
            // background work reads them.
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            lastUpdate = prefs.getLong("last_post_check_seconds", 0);
            // Ringtone URI string, parsed and used as the sound of whichever notification is
            // built.
            sound = prefs.getString("notifications_new_post_ringtone", "");
        }
        @Override
        protected void onProgressUpdate(Item... values) {
        }
        @Override
        protected void onPostExecute(Void v) {
            // WRITE LAST CHECK TIME TO PREF
            SharedPreferences.Editor editor = prefs.edit();
            // AsyncTask calls onPostExecute only when the task was not cancelled, so a failed run
            // keeps the old time and the next broadcast checks the same window again. The value is
            // stored in seconds to match updateTime.
            editor.putLong("last_post_check_seconds", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();

        }
    }
}
