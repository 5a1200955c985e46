/*
 * Two setup hooks that BaseActivity calls in onCreate, findView first.
 */
package org.cocos2dx.feedback.base;

interface IBaseExtend {
    void findView();
    void initialize();
}
