// Stand-in for qiniu android-netdiag, which no registry serves.
package com.qiniu.android.netdiag;

public interface Output {
    void write(String line);
}
