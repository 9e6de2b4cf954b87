/*
 * Gives the cache a JsonSerializer with contact lookup switched off, though the finder is still
 * handed on. The constructor is private, so create() is the only way to build one.
 */
package com.valsaro.callertunes.domain.components.serializer.impl;

import com.valsaro.callertunes.domain.components.people_manager.impl.IContactFinder;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;

/**
 * Model objects to and from the JSON kept in the data cache; people read back exactly as they
 * were stored.
 */
public class CacheDataSerializer extends JsonSerializer {

    public static ISerializer create(IContactFinder contactFinder) {
        return new CacheDataSerializer(contactFinder);
    }

    private CacheDataSerializer(IContactFinder contactFinder) {
        super(contactFinder, false);
    }
}
