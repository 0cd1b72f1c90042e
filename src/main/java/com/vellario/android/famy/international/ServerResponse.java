/*
 * Plain holder for one server reply: a success flag, code and message strings, group, user and
 * phone fields, and a registration time. Every field starts with a non-null default.
 */
package com.vellario.android.famy.international;

class ServerResponse
{
    public boolean IsOk = false;
    public String Code = "";
    public int CodeSn = 0;
    public String Message = "";
    public int GroupSn = 0;
    public int Usn = 0;
    public String Phone = "";
    public long RegDate = 0;

    public String ExtMessage = "";
}
