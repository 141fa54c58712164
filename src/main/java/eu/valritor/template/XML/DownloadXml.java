/*
 * Downloads every URL in Costants.list_xmls, one after another, into app-private files named by
 * their last path segment, and reports progress to a DownloadXmlListener. onStarted runs before
 * the background work. After a clean run, onFinished follows. If any exception is thrown, the task
 * cancels itself, so onCancelled runs in place of onPostExecute and hands the stored exception to
 * onError.
 */
package eu.valritor.template.XML;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.valritor.template.Interfaces.DownloadXmlListener;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadXml extends AsyncTask<String, String, String> {
    private Context context;
    DownloadXmlListener downloadXmlListener;
    private Exception error;


    public DownloadXml(Context context, DownloadXmlListener downloadXmlListener) {
        this.context = context;
        this.downloadXmlListener = downloadXmlListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");

        downloadXmlListener.onStarted();
    }


    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            // The strings passed to execute are ignored; the shared list decides what is fetched.
            for (String p : Costants.list_xmls) {

                // The read below goes through url.openStream(), which is a connection separate
                // from this one.
                URL url = new URL(p);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = context.openFileOutput(Costants.getFileName(p), Context.MODE_PRIVATE);

                // read returns -1 at end of stream, and only the count bytes read are written on
                // each pass.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            }
        } catch (Exception e) {
            // The first failure ends the whole loop, and files finished before it stay on disk.
            Log.e("Error: ", e.getMessage());
            error = e;
            // Cancelling routes completion to onCancelled, where error is read.
            cancel(true);
        }
        return null;
    }

    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        System.out.println("Downloaded");

        // Reached only when no exception cancelled the task.
        downloadXmlListener.onFinished();
    }

    /**
     * Runs on the main thread instead of onPostExecute once a failed download has cancelled the task.
     **/
    @Override
    protected void onCancelled() {
        // error is set only in the catch of doInBackground, so a cancel from elsewhere passes
        // null.
        downloadXmlListener.onError(error);
    }

}
