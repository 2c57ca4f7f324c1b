/*
 * Serializable base whose file path comes from the application singleton's cache location on each
 * call and is never stored in the bean.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

import brisaro.primary.school.com.KQApplication;

public class ResourceBaseBean implements Serializable {

    public String getFilePath() {
        return KQApplication.getInstance().getCashFile();
    }
}
