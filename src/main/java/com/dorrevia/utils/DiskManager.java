package com.dorrevia.utils;

import android.content.Context;

import com.facebook.AccessToken;
import com.dorrevia.entity.UserProfile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores the user profile and the access token as Java-serialised objects in app-private files
 * named by sProfileFile and sAccessToken.
 */
public class DiskManager {
    private Context mContext;

    public static final String
            sProfileFile = "profile",
            sAccessToken = "accessToken";


    public DiskManager(Context cntxt) {
        this.mContext = cntxt;
    }

    public void vWriteProfile(UserProfile profile) {

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;

        try {

            // MODE_PRIVATE replaces any existing file, so each write overwrites the previously
            // stored profile.
            fileOut = mContext.openFileOutput(sProfileFile, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fileOut);
            // UserProfile must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException that is only logged here.
            out.writeObject(profile);


        } catch (IOException e1) {
            e1.printStackTrace();

        } finally {
            try {
                // Closing the object stream also closes the underlying file stream. out is still
                // null when opening the file or the stream failed.
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the stored user profile from internal storage.
     *
     * @return the profile if it was previously stored, otherwise null
     */

    public UserProfile vReadProfile() {

        FileInputStream fileIn = null;
        ObjectInputStream inStream = null;
        UserProfile object = null;

        try {

            fileIn = mContext.openFileInput(sProfileFile);
            inStream = new ObjectInputStream(fileIn);
            // Any failure is caught and leaves null. This includes a missing file, a file written
            // by an incompatible UserProfile class, or a failed cast.
            object = (UserProfile) inStream.readObject();

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                fileIn.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }


    /**
     * Saves the access token to internal storage.
     *
     * @param object is the token to be stored
     */
    public void vWriteAccessToken(AccessToken object) {

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;

        try {

            fileOut = mContext.openFileOutput(sAccessToken, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fileOut);
            // The token object is serialised as a whole, so reading it back needs a compatible
            // AccessToken class.
            out.writeObject(object);


        } catch (IOException e1) {
            e1.printStackTrace();

        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the stored access token from internal storage.
     *
     * @return the token if it was previously stored, otherwise null
     */

    public AccessToken vReadAccessToken() {

        FileInputStream fileIn = null;
        ObjectInputStream inStream = null;
        AccessToken object = null;

        try {

            fileIn = mContext.openFileInput(sAccessToken);
            inStream = new ObjectInputStream(fileIn);
            object = (AccessToken) inStream.readObject();

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                fileIn.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }
}
