package org.apache.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.android.FragmentActivity;
import org.json.JSONObject;

import unnamed.R;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.FriendsStore;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import unnamed.IncomingMessage;
import unnamed.LastMessage;
import android.support.v4.content.LocalBroadcastManager;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import unnamed.UserProfile;

public class FcmService extends FirebaseMessagingService {

    public static String uiUpdateAction = "ui.update.action";
    public static int notificationCounter = 1;

    private NotificationManager notificationManager;

    private void logPair(String key, String value) {
        System.out.println(key);
        System.out.println(value);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("FcmService", "From: " + remoteMessage.getFrom());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String contentTitle = notification.getTitle();
            String contentText = notification.getBody();

            if (contentTitle != null) {
                if (contentText == null) {
                    contentText = getResources().getString(R.string.app_name);
                }

                logPair(contentTitle, contentText);
            }
        }

        if (remoteMessage.getData().containsValue("update_followers")) {
            String followersCount = remoteMessage.getData().get("followers_count");

            Intent updateIntent = new Intent(uiUpdateAction);
            updateIntent.putExtra("followers", followersCount);

            LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);

        } else {
            final String messageJson = remoteMessage.getData().get("message");
            IncomingMessage incomingMessage;

            final UserProfile user;
            final String imText;
            final long time;

            try {
                JSONObject root = new JSONObject(messageJson);
                JSONObject message = root.optJSONObject("gcmim");
                user = new UserProfile(Integer.valueOf(message.optString("sender_id")));
                user.username = message.optString("sender_name");
                user.avatar = message.optString("sender_avatar");
                imText = message.optString("im_text");
                time = message.optLong("im_time");

                incomingMessage = new IncomingMessage(String.valueOf(user.userId), user.username, user.avatar, imText, time);

                LastMessage lastMessage = new Gson().fromJson(message.toString(), LastMessage.class);
                if (lastMessage != null) {
                    FriendsStore.getInstance().saveLastMessage(lastMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            if (FriendsStore.isBlocked(user)) {
                // do nothing
            } else {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                final Intent intent = new Intent(this, getTargetActivity());
                intent.putExtra("isPush", true);
                intent.putExtra("message", messageJson);
                intent.putExtra("user", user);

                final PendingIntent pIntent = PendingIntent.getActivity(this, user.userId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (!ImageLoader.getInstance().isInited()) {
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                            .imageDownloader(new BaseImageDownloader(getApplicationContext(), 20 * 1000, 25 * 1000))
                            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                            .memoryCacheSize(2 * 1024 * 1024)
                            .memoryCacheSizePercentage(13)
                            .build();
                    ImageLoader.getInstance().init(config);
                }
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .considerExifParams(true)
                        .resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.no_photo)
                        .showImageForEmptyUri(R.drawable.no_photo)
                        .showImageOnFail(R.drawable.no_photo)
                        .build();

                ImageLoader.getInstance().loadImage(user.avatar, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bitmap = loadedImage;
                        // 2 crops the avatar to a circle, 1 to a rounded square
                        int cornerStyle = getResources().getInteger(R.integer.avatar);
                        if (cornerStyle == 2) {
                            int targetWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());

                            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);

                            RectF rect = new RectF(0.0f, 0.0f, targetWidth, targetWidth);

                            bitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
                            Canvas can = new Canvas(bitmap);
                            can.drawRoundRect(rect, targetWidth / 2, targetWidth / 2, paint);
                            loadedImage.recycle();
                        } else if (cornerStyle == 1) {
                            int targetWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());

                            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(shader);

                            RectF rect = new RectF(0.0f, 0.0f, targetWidth, targetWidth);

                            bitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
                            Canvas can = new Canvas(bitmap);
                            can.drawRoundRect(rect, targetWidth / 4, targetWidth / 4, paint);
                            loadedImage.recycle();
                        }

                        Notification notification = new Notification.Builder(FcmService.this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(bitmap)
                                .setContentTitle(user.username)
                                .setStyle(new Notification.BigTextStyle().bigText(imText))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)
                                .setContentText(imText)
                                .setContentIntent(pIntent)
                                .build();

                        notificationManager.notify(notificationCounter++, notification);

                        Intent updateIntent = new Intent(uiUpdateAction);
                        updateIntent.putExtra("last_im", incomingMessage);

                        LocalBroadcastManager.getInstance(FcmService.this).sendBroadcast(updateIntent);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Notification notification = new Notification.Builder(FcmService.this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher))
                                .setContentTitle(user.username)
                                .setStyle(new Notification.BigTextStyle().bigText(imText))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)
                                .setContentText(imText)
                                .setContentIntent(pIntent)
                                .build();

                        notificationManager.notify(notificationCounter++, notification);

                        Intent updateIntent = new Intent(uiUpdateAction);
                        updateIntent.putExtra("last_im", incomingMessage);

                        LocalBroadcastManager.getInstance(FcmService.this).sendBroadcast(updateIntent);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Notification notification = new Notification.Builder(FcmService.this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.ic_launcher))
                                .setContentTitle(user.username)
                                .setStyle(new Notification.BigTextStyle().bigText(imText))
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)
                                .setContentText(imText)
                                .setContentIntent(pIntent)
                                .build();

                        notificationManager.notify(notificationCounter++, notification);

                        Intent updateIntent = new Intent(uiUpdateAction);
                        updateIntent.putExtra("last_im", incomingMessage);

                        LocalBroadcastManager.getInstance(FcmService.this).sendBroadcast(updateIntent);
                    }
                });
            }
        }
    }

    protected Class getTargetActivity() {
        return FragmentActivity.class;
    }
}
