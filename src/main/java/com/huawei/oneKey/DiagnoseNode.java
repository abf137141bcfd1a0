/*
 * Data holder parsed by SqmLiteHelp; each field is read from the JSON key of the same name.
 */
package com.huawei.oneKey;

/**
 * One entry of the asset diagnose.txt, keyed by traceId.
 */
public class DiagnoseNode {
    public String traceId;

    public int errorCode;

    public String description;

    public String descriptionEnglish;

    public String solution;

    public String solutionEnglish;

    /** DmpLog.LOG_INFO, DmpLog.LOG_WARN or DmpLog.LOG_ERROR */
    public String status;
}
