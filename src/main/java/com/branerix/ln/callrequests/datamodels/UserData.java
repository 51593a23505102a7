/*
 * Bundles a user's ids, name and an in-memory Bitmap as public fields.
 */
package com.branerix.ln.callrequests.datamodels;

import android.graphics.Bitmap;

public class UserData {
    public String ifsPersonId;
    public String userName;
    public Bitmap bitmap;
    public String id;
}
