/*
 * Defines the callbacks a page bridge forwards to the main screen; an implementer receives each
 * page request as one method call, with any string arguments passed through.
 */
package com.alroria.interfaces;

/**
 * JsInterface收到网页调用后交给主界面处理的回调
 */
public interface IJSCallBack {
    void changePWD(String pwd);

    void down(String name);

    void openD();

    void closeD();

    void bbgx();

    void qhzh();

    void tccx();

    void getShebeiID(String shebeiid);

    void getKey(String key);

    void getAccount(String account, String pwd);

    void scanning();

    void webFinish();

    void send(String data, String shebeiid);

    void changeAccount();
}
