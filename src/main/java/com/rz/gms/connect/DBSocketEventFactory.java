/*
 * Registry of event listeners keyed by event type, with each type holding a Vector of
 * EventInterface entries in the order they were added. addEventInterface registers a listener and
 * getEvent hands out the live list for dispatch. Listeners can be dropped per event type, per tag
 * across every type, or all at once.
 */
package com.rz.gms.connect;

import com.rz.gms.utils.EmptyUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class DBSocketEventFactory {
    private Map<String, Vector<EventInterface>> sEventInterfaceMap = new ConcurrentHashMap<>();

    public Vector<EventInterface> getEvent(String type){
        if (sEventInterfaceMap == null){
            return null;
        }
        // Returns the stored Vector itself, or null when nothing is registered for the type.
        return sEventInterfaceMap.get(type);
    }

    public void addEventInterface(String type, EventInterface eventInterface){
        // Duplicates are not checked, so adding the same listener twice makes it appear twice in
        // the list.
        Vector<EventInterface> eventInterfaceList =sEventInterfaceMap.get(type);
        if (eventInterfaceList == null){
            eventInterfaceList = new Vector<>();

        }
        eventInterfaceList.add(eventInterface);
        sEventInterfaceMap.put(type, eventInterfaceList);
    }

    public void removeEventInterface(String eventName){
        Vector<EventInterface> eventInterfaceList = getEvent(eventName);
        if (null == eventInterfaceList){
            return;
        }
        sEventInterfaceMap.remove(eventName);
    }

    public void removeEventInterfaceByTag(String tag){
        if (sEventInterfaceMap == null){
            return;
        }
        if (EmptyUtils.isEmpty(tag)){
            return;
        }

        for (Map.Entry<String, Vector<EventInterface>> stringVectorEntry : sEventInterfaceMap.entrySet()) {
            List<EventInterface> eventInterfaceList = stringVectorEntry.getValue();
            if (eventInterfaceList != null) {
                for (Iterator<EventInterface> iterator = eventInterfaceList.iterator(); iterator.hasNext(); ) {
                    EventInterface eventInterface = iterator.next();
                    // Matching entries are removed through the iterator, so the Vector is not
                    // changed behind the loop; vectors left empty stay in the map.
                    if (eventInterface != null && tag.equals(eventInterface.getTag())) {
                        iterator.remove();
                    }
                }

            }
        }
    }

    public void clear(){
        if (sEventInterfaceMap != null) {
            sEventInterfaceMap.clear();
        }
    }
}
