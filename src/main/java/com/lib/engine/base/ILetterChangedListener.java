/*
 * Callback that receives a string whenever the touched letter changes.
 */
package com.lib.engine.base;

public interface ILetterChangedListener {
    /**
     * 手指触摸动作改变的回调方法
     * 
     * @param strLetterIndex
     */
    public void onTouchingLetterChanged(String strLetterIndex) ;
}
