/*
 * Data holder filled by SqmLiteHelp.buildDiagnoseModel. Codes and solutions are copied from the
 * node, and the descriptions have their placeholders filled.
 */
package com.huawei.oneKey;

/**
 * One row of the diagnose popup: a player record mapped through its DiagnoseNode, with the
 * record's arguments filled into the descriptions.
 */
public class DiagnoseModel {
    public String logInfo;

    public String traceId;

    public int errorCode;

    public String description;

    public String descriptionEnglish;

    public String solution;

    public String solutionEnglish;

    /** 0 other, 1 info, 2 warn, 3 error */
    public int level;
}
