package com.cylaza.volumeup.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cylaza.volumeup.R;
import com.cylaza.volumeup.util.AppPrefs;
import com.cylaza.volumeup.util.AppUtils;

import org.jsoup.Jsoup;

/**
 * Looks up the Play Store version off the UI thread, then reports on the UI thread. A manual check
 * shows progress and every outcome. An automatic check shows only an available update.
 */
public class UpdateChecker extends AsyncTask<Void, Void, String> {
    Context  context;
    ProgressDialog progressDialog; // khai báo dialog hiển thị khi loading
    boolean manualCheck; // có phải false khi tự động kiểm tra hay không

    @Override
    protected String doInBackground(final Void... voids) {
        return fetchLatestVersion(voids);
    }

    @Override
    protected void onPostExecute(final String latestVersion) {
        showUpdateResult(latestVersion);
    }

    // Constructor có 2 đối số, context và có phải là manual check không
    public UpdateChecker(final Context context, final boolean manualCheck) {
        this.context = context;
        this.manualCheck = manualCheck;
        // Only a manual check creates the progress dialog, so it stays null for automatic checks.
        // Construct this on the UI thread, because show() runs here.
        if (manualCheck) try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Checking for update");
            progressDialog.setIcon(R.drawable.icon);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // lấy latest version trên google play
    protected String fetchLatestVersion(final Void... voids) {
        try {
            // The version is the text of the eighth ".hAyfc .htlgb" match (index 7). Fewer
            // matches, a 30000 ms (30 s) timeout or any network error ends in the catch and
            // returns null.
            return Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en").timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get().select(".hAyfc .htlgb").get(7).text();
        } catch (final Exception e) {
            return null;
        }
    }

    protected void showUpdateResult(final String latestVersion) {
        super.onPostExecute(latestVersion);
            // Null, empty and "Varies with device" all count as an unknown latest version and go
            // to the failure branch.
            if (latestVersion != null && !latestVersion.isEmpty() && !latestVersion.equals("Varies with device")) {
                // nếu có kết nối internet hoặc có thể lấy được latest version
                try {
                    //PackageManager.getPackageInfo() yêu cầu tên package của ứng dụng ---> lấy được version
                    String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle(context.getString(R.string.app_name));
                    if (!manualCheck) {// nếu là auto check
                        builder.setNeutralButton(R.string.update_not_question, new DialogInterface.OnClickListener() {// tạo một neutral button (khác positive và negative)
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {// sự kiện khi ấn neutral button
                                // Turns off future automatic checks; this button exists only on
                                // automatic checks.
                                AppPrefs.setAutoCheckUpdate(context, false);
                                dialog.dismiss();// ngừng hiển thị dialog
                            }
                        });
                    }
                    boolean showDialog = false;
                    // An exact string match against versionName; any other text is treated as a
                    // new version.
                    if (currentVersion.equals(latestVersion)) {// nếu current version = latest version
                        builder.setMessage(context.getString(R.string.update_lastet)); // thì đã là bản mới nhất --> hiện thông báo
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {// tạo positive button
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        // chỉ hiện dialog khi manual check
                        // khi manual check --> vẫn hiển thị dialog dù là bản mới nhất
                        if (manualCheck) showDialog = true;
                    } else {// nếu là lần updat mới --> thông báo lên và thực hiện update
                        builder.setMessage(context.getString(R.string.update_new));

                        // nut update now
                        builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() { // tạo negative button
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtils.openPlayStore(context, context.getPackageName()); //hàm mở google play
                                dialog.dismiss();
                            }
                        });
                        // nut cancel
                        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {// tạo positive button
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        showDialog = true;
                    }
                    if (showDialog) builder.show();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else if (manualCheck) {// nếu k lấy được latest version hoặc k có kết nối intrenet và manual check
                // Automatic checks fail silently; only a manual check tells the user.
                Toast.makeText(context, context.getString(R.string.check_connect_internet), Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, success or failure, so a manual check's progress dialog is
            // always closed.
            try {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            }
    }
}
