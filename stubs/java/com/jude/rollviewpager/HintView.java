/* Stand-in for the RollViewPager library's page hint (com.jude.rollviewpager): shows how many pages there are and which is current. */
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
