/*
 * Buffers login events per category string in insertion order: put appends, getLastEvent peeks at
 * the newest, and consumeAll (or its alias consumeAllAndReset) returns one category's events and
 * then empties the whole map. All state is one unsynchronized map.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.util.Log;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

final class LoginEventHub {

    private HashMap<String, List<LoginEvent>> mStage2EventMap = new HashMap<String, List<LoginEvent>>();

    /**
     * If the category has no events, this returns an immutable empty list and leaves the map
     * untouched; otherwise it copies the category's non-null events in order.
     */
    public List<LoginEvent> consumeAll(String eventCategory) {
        List<LoginEvent> eventList = mStage2EventMap.get(eventCategory);
        if( eventList == null || eventList.size() == 0 ) {
            GPMLogger.dispatch(Log.WARN, "SetEvent");
            return Collections.emptyList();
        }

        // The copy is taken before the clear below, which drops every category, not only the one
        // consumed.
        List<LoginEvent> result = new ArrayList<LoginEvent>(eventList.size());
        for( int i = 0; i < eventList.size(); i++ ) {
            LoginEvent loginEvent = eventList.get(i);
            if( loginEvent == null ) {
                GPMLogger.dispatch(Log.INFO, "SetEvent");
                continue;
            }

            result.add(loginEvent);
        }

        // 清空当前流程事件缓存
        mStage2EventMap.clear();
        return result;
    }

    public LoginEvent getLastEvent(String eventCategory) {
        List<LoginEvent> eventList = mStage2EventMap.get(eventCategory);
        if( eventList == null || eventList.size() == 0 ) {
            return null;
        } else {
            // The last entry is the newest because put only appends.
            return eventList.get(eventList.size() - 1);
        }
    }

    public void put(String eventCategory, LoginEvent loginEvent) {
        if( loginEvent == null ) {
            throw new IllegalArgumentException("event can not be null");
        }

        // The first event of a category creates its list; later events are appended to it.
        if( mStage2EventMap.get(eventCategory) == null ) {
            List<LoginEvent> loginEventList = new ArrayList<LoginEvent>();
            loginEventList.add(loginEvent);
            mStage2EventMap.put(eventCategory, loginEventList);
        } else {
            mStage2EventMap.get(eventCategory).add(loginEvent);
        }
    }

    public List<LoginEvent> consumeAllAndReset(String eventCategory) {
        return consumeAll(eventCategory);
    }

    /**
     * This is the map's live key view, so it becomes empty after any successful consume.
     */
    public Set<String> getAllEventCategory() {
        return mStage2EventMap.keySet();
    }
}
