/*
 * Outcome of one background task, starting as a failure with an empty row list.
 */
package com.branerix.ln.callrequests.database;

import java.util.ArrayList;
import java.util.List;

public class CRDBResult {
    List<?> list = new ArrayList<>();
    boolean isSuccess = false;
    String errorMessage = "";
}
