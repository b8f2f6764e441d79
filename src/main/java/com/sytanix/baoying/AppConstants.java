/*
 * Collects shared string keys and values: preference names, reading-mode values, reader position
 * keys, exam keys, course-type names and storage paths. Most are compile-time constants.
 * downrootPath is built once, when the class loads, from the external storage directory. sWidth
 * and sHeight are mutable statics that start at -1.
 */
package com.sytanix.baoying;

import android.os.Environment;

/**
 * @Title: AppConstants
 * @Description: app常量类
 * 
 */
public class AppConstants {
    public static final String CONFIG = "config"; // 存储的配置文件名

    public static final String MODE = "mode"; // 阅读模式（日间，夜间）

    public static final String LIGHT = "light"; // 普通模式

    public static final String NIGHT = "night"; // 夜间模式

    public static final String SIZE = "size"; // 文字大小

    public static int sWidth = -1;
    public static int sHeight = -1;

    public static final String COURSE_ADD = "add";
    public static final String COURSE_DEL = "del";

    public static final String CACHEDIR = "/data/data/com.sytanix.baoying/cache/"; // 缓存存放路径

    public static final String BOOK_PATH = "bookpath"; // 书籍存放路径

    public static final String BOOK_NAME = "bookname"; // 书名

    public static final String BEGIN = "begin"; // 阅读所在段或页

    public static final String COUNT = "count"; // 阅读所在段或页总数
    //考试中
    public static final String EXAM_INFO = "examinfo";
    public static final String PXB_INFO = "pxb_info";
    public static final String EXAM_INDEX = "index";

    /**
     * The path ends with a slash, so a file name can be appended directly.
     */
    public static final String downrootPath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/baoying_video/";

    public static final String NeedCallback = "NeedCallback";

    // 课程类型
    public static final String COURSETYPE_MP4="Mp4";
    public static final String COURSETYPE_JYAICC="JYAicc";
    public static final String COURSETYPE_H5="h5";

}
