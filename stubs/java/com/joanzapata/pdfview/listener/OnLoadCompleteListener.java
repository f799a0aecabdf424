// Stand-in for android-pdfview's com.joanzapata.pdfview.listener.OnLoadCompleteListener: told the page
// count once a PDFView has loaded its file.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
