/*
 * Resolves access codes to group member entries through static maps that every instance shares.
 * One map is built from the member list stored in local settings. The other holds entries built
 * from profile requests for codes not in that list. A lookup tries the member map, rebuilds it
 * once from settings on a miss, then checks the downloaded entries, and finally requests the
 * profile and returns whatever the downloaded map holds afterwards. A static set of pending codes
 * stops a second request for the same code, and invalidate drops only the member map.
 */
package com.solveren.android.groups.decorator;

import android.content.Context;

import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMemberList.GroupMemberEntry;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.profiles.data.ProfileDataAccess.RefreshProfileCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMemberCache
{
	private Context context;

	/**
	 * Null means not loaded yet or invalidated; getCache rebuilds it from settings on the next
	 * use.
	 */
	private static Map<String, GroupMemberEntry> cache = null;
	/**
	 * Created lazily as a ConcurrentHashMap and written from the profile callbacks; invalidate
	 * never clears it.
	 */
	private static Map<String, GroupMemberEntry> exMembersCache = null;
	/**
	 * Codes with a profile request outstanding; the set is backed by a ConcurrentHashMap, so
	 * callbacks can remove codes from it.
	 */
	private static Set<String> exMembersCurrentCalls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	public GroupMemberCache(Context context)
	{
		this.context = context;
	}

	public boolean entryExistsForAccessCode(String accessCode)
	{
		GroupMemberEntry entry = getCache().get(accessCode);
		return entry != null;
	}
	
	/**
	 * Does nothing while a request for this code is pending. On success it stores an entry built
	 * from the profile with a null last argument; on failure nothing is cached, so a later lookup
	 * requests the profile again.
	 */
	private void getExMembersDataFromServer(final String accessCode)
	{
		if (!exMembersCurrentCalls.contains(accessCode))
		{
			ProfileDataAccess profileAccess = new ProfileDataAccess(context);
			profileAccess.refreshNoomProfile(accessCode, new RefreshProfileCallback()
			{
				@Override
				public void onSuccess(NoomProfile userProfile)
				{
					GroupMemberEntry noomerEntry = new GroupMemberEntry(accessCode, userProfile, null);
					Map<String, GroupMemberEntry> exMembersCache = getExMembersCache();
					exMembersCache.put(accessCode, noomerEntry);
					exMembersCurrentCalls.remove(accessCode);
				}

				@Override
				public void onFailure()
				{
					exMembersCurrentCalls.remove(accessCode);
				}
			});
			exMembersCurrentCalls.add(accessCode);
		}
	}

	public GroupMemberEntry getEntryForAccessCode(String accessCode)
	{
		GroupMemberEntry entry = getCache().get(accessCode);
		if (entry == null)
		{
			// A miss rebuilds the whole map from local settings once, picking up a member list
			// saved since the last load.
			refreshCache(); //see if maybe the data was just updated without us knowing
			entry = getCache().get(accessCode);
		}
		
		if (entry == null)
		{
			//not a member of this group, but perhaps an ex-member
			entry = getExMembersCache().get(accessCode);
		}
		
		if (entry == null)
		{
			getExMembersDataFromServer(accessCode);
			// Reads again after the request so an entry the callback has already stored is
			// returned; otherwise the result is null.
			entry = getExMembersCache().get(accessCode);
		}
		
		return entry;
	}

	/**
	 * Each code goes through the full lookup, so codes found in neither map start profile requests
	 * here.
	 */
	public void preCacheForAccessCodes(Set<String> accessCodes)
	{
		for (String accessCode : accessCodes)
		{
			getEntryForAccessCode(accessCode);
		}
	}

	private void refreshCache()
	{
		NoomGroupsLocalSettings settings = new NoomGroupsLocalSettings(this.context);
		GroupMemberList members = settings.getGroupMemberList();
		// The map is replaced, not merged, so codes dropped from the stored list disappear. A null
		// list leaves it empty, and for a repeated access code the later entry wins.
		cache = new HashMap<String, GroupMemberEntry>();
		if (members != null)
		{
			for (GroupMemberEntry entry : members.members)
			{
				cache.put(entry.accessCode, entry);
			}
		}
	}

	private Map<String, GroupMemberEntry> getCache()
	{
		if (cache == null)
		{
			refreshCache();
		}
		return cache;
	}
	
	private Map<String, GroupMemberEntry> getExMembersCache()
	{
		if (exMembersCache == null)
		{
			exMembersCache = new ConcurrentHashMap<String, GroupMemberEntry>();
		}
		return exMembersCache;
	}

	/**
	 * Only the member map is dropped; downloaded ex-member entries and pending requests stay.
	 */
	public static void invalidate()
	{
		cache = null;
	}

}
