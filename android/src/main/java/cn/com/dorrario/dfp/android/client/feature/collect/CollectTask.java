/*
 * Runs one background pass that gathers the contact, music and photo digests plus the serving and
 * neighbouring cell strings. Each result is stored under its own key in DfpStorage. onPreExecute
 * first clears the same five keys on the UI thread, so values from an earlier run do not survive
 * once this task starts.
 */
package cn.com.dorrario.dfp.android.client.feature.collect;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.dorrario.dfp.android.client.storage.DfpStorage;

public class CollectTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    public CollectTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Returns false only for a missing context. Each collector maps its own failures to "", so
        // an empty string is stored instead of the task failing.
        if (mContext == null)
            return false;
        // 一个线程一次都是完成所有数据的收集工作
        String contact = ContentQuery.queryContacts(mContext);
        String audio = ContentQuery.queryMusic(mContext);
        String photo = ContentQuery.queryPhotos(mContext);
        String baseSt = CellInfo.getBaseStationInfo(mContext);
        String nearbySt = CellInfo.getNeighboringCellInfo(mContext);

        DfpStorage.getInstance().putPref("contact", contact, mContext);
        DfpStorage.getInstance().putPref("music", audio, mContext);
        DfpStorage.getInstance().putPref("photo", photo, mContext);
        DfpStorage.getInstance().putPref("base", baseSt, mContext);
        DfpStorage.getInstance().putPref("nearly", nearbySt, mContext);


        return true;
    }

    @Override
    protected void onPreExecute() {

        if (mContext == null)
            return;

        // The first three keys go through removePref and the cell keys through deletePref. The key
        // strings must match those written in doInBackground.
        DfpStorage.getInstance().removePref("contact", mContext);
        DfpStorage.getInstance().removePref("music", mContext);
        DfpStorage.getInstance().removePref("photo", mContext);
        DfpStorage.getInstance().deletePref("base", mContext);
        DfpStorage.getInstance().deletePref("nearly", mContext);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }
}
