/*
 * Builds four lists of caller tunes from the app's store, once, when the object is constructed. It
 * then looks up tunes by id across those lists. The default list gets a shuffle entry and the
 * ring-ring-ring tune. Purchased music and jukebox tunes go to the music list, and purchased
 * status tunes are split by type into a UGC list and a status list. Every purchased tune is
 * disabled as it is listed, and lookups return Rbt.createEmpty() instead of null when nothing
 * matches.
 */
package com.valsaro.callertunes.domain.components.list;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.RbtType;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;

import java.util.LinkedList;
import java.util.List;

public class SectionExpandableRbtList
{
    /**
     * The four public lists are filled only by the constructor. All of them stay empty when the
     * store is missing.
     */
    public List<IRbt> mDefaultRbtList = new LinkedList<IRbt>();
    public List<IRbt> mMusicRbtList = new LinkedList<IRbt>();
    public List<IRbt> mStatusRbtList = new LinkedList<IRbt>();
    public List<IRbt> mUgcRbtList = new LinkedList<IRbt>();



    public SectionExpandableRbtList()
    {
        // With no store, size() returns 0 and every lookup returns an empty tune.
        if ( ListenApp.instance().store() == null )
        {
            return;
        }

        mDefaultRbtList.add(Rbt.createAllShuffle()); //fake "All Shuffle" rbt
        mDefaultRbtList.add(ListenApp.instance().getRingRingRing());


        // Music and Jukebox RBTs
        {
            IPurchasedRbtList purchasedAlbumRbts = ListenApp.instance().store().getMergedPurchasedMusicAndJukeboxRbts();
            if ( purchasedAlbumRbts != null )
            {
                for ( IPurchasedRbt rbt : purchasedAlbumRbts )
                {
                    rbt.getRbt().setEnable(false);
                    mMusicRbtList.add(rbt.getRbt());
                }
            } // if
        } // block : Music and Jukebox RBTs.


        // Status RBTs.
        {
            // Here, split as two lists.

            IPurchasedRbtList purchasedStatusRbts = ListenApp.instance().store().getPurchasedStatusRbts();
            if ( purchasedStatusRbts != null )
            {
                for ( IPurchasedRbt rbt : purchasedStatusRbts )
                {
                    rbt.getRbt().setEnable(false);

                    // Only RbtType.Ugc entries go to mUgcRbtList. Every other type from the status
                    // purchases lands in mStatusRbtList.
                    if ( rbt.getType() == RbtType.Ugc )
                    {
                        mUgcRbtList.add(rbt.getRbt());
                    }
                    else
                    {
                        mStatusRbtList.add(rbt.getRbt());
                    } // if
                } // for
            } // if
        } // block : Status RBTs.
    } // SectionExpandableRbtList()



    /**
     * Searches exactly one list, chosen by type: Status searches the status list, Ugc the UGC
     * list, and any other type the music list. The default list is never searched here, so its
     * entries can only be found through findRbtById. An entry must match both the type and the id,
     * ignoring case.
     */
    public IRbt findRbtByTypeAndId ( RbtType type, String id )
    {
        if ( type == RbtType.Status )
        {
            for ( IRbt rbt : mStatusRbtList )
            {
                // The status list can hold entries that are not Status, and this type check keeps
                // them from matching.
                if ( rbt.getType() == type )
                {
                    if ( rbt.getId().equalsIgnoreCase(id) )
                    {
                        return rbt;
                    }
                }
            } // for
            return Rbt.createEmpty();
        }

        if ( type == RbtType.Ugc )
        {
            for ( IRbt rbt : mUgcRbtList )
            {
                if ( rbt.getType() == type )
                {
                    if ( rbt.getId().equalsIgnoreCase(id) )
                    {
                        return rbt;
                    }
                }
            } // for
            return Rbt.createEmpty();
        } // if

        // Example: type Music with id "ABC" matches a music entry of type Music whose id is "abc".
        // An entry with the same id but another type is skipped.
        for ( IRbt rbt : mMusicRbtList )
        {
            if ( rbt.getType() == type )
            {
                if ( rbt.getId().equalsIgnoreCase(id) )
                {
                    return rbt;
                }
            }
        } // for
        return Rbt.createEmpty();
    } // findRbtByTypeAndId()



    /**
     * Checks the default, status, UGC and music lists in that order and returns the first id
     * match, ignoring case and type. If the same id is in two lists, the earlier list wins.
     */
    public IRbt findRbtById ( String id )
    {
        for ( IRbt rbt : mDefaultRbtList )
        {
            if ( rbt.getId().equalsIgnoreCase(id) )
            {
                return rbt;
            }
        } // for

        for ( IRbt rbt : mStatusRbtList )
        {
            if ( rbt.getId().equalsIgnoreCase(id) )
            {
                return rbt;
            }
        } // for

        for ( IRbt rbt : mUgcRbtList )
        {
            if ( rbt.getId().equalsIgnoreCase(id) )
            {
                return rbt;
            }
        } // for

        for ( IRbt rbt : mMusicRbtList )
        {
            if ( rbt.getId().equalsIgnoreCase(id) )
            {
                return rbt;
            }
        } // for

        return Rbt.createEmpty();
    } // findRbtById()



    /**
     * Counts the entries in all four lists. When the store was present, this is at least 2 because
     * of the default list.
     */
    public int size ()
    {
        return mDefaultRbtList.size() + mMusicRbtList.size() + mStatusRbtList.size() + mUgcRbtList.size();
    }
}
