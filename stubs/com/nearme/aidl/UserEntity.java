// Stand-in for the account SDK's UserEntity: the account broadcast's user entity, read from its JSON form.
package com.nearme.aidl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class UserEntity {
    private int result;

    public int getResult() {
        return result;
    }

    public static UserEntity fromGson(String json) {
        try {
            return new Gson().fromJson(json, UserEntity.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
