/*
 * Serializable Gson model wrapping one int under the JSON key content. Inside this package the
 * simple name Number refers to this class, not java.lang.Number.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Number implements Serializable
{
    @SerializedName("content")
    int content;

    public Number()
    {
    }

    public Number(int content)
    {
        this.content = content;
    }

    @Override
    public String toString()
    {
        return "Number{" +
               "content=" + content +
               '}';
    }
}
