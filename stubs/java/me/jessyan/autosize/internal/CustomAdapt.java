// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt, which no registry here
// serves. Not the real library: only the interface the screens implement; nothing reads it.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
