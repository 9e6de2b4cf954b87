/*
 * Builds the serializer that reads the service's JSON replies, passing a contact finder and a
 * fixed true flag to JsonSerializer. The constructor is private, so callers only get instances
 * from create, typed as ISerializer.
 */
package com.valsaro.callertunes.domain.components.serializer.impl;

import com.valsaro.callertunes.domain.components.people_manager.impl.IContactFinder;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;

/**
 * Reads the service's JSON replies. The server knows people only by number, so a person saved in
 * the phone's contacts gets the contact's name and photo.
 */
public class ServerDataSerializer extends JsonSerializer {

    public static ISerializer create(IContactFinder contactFinder) {
        return new ServerDataSerializer(contactFinder);
    }

    private ServerDataSerializer(IContactFinder contactFinder) {
        super(contactFinder, true);
    }
}
