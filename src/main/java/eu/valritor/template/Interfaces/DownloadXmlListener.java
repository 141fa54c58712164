/*
 * Callbacks that report a download's start, its finish, or its failure with the exception.
 */
package eu.valritor.template.Interfaces;

public interface DownloadXmlListener {
    public void onStarted();

    public void onFinished();

    public void onError(Exception e);
}
