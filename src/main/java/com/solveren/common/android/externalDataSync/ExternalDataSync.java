/*
 * Reconciles two sets of records over a recent window of days, one held by an external source and
 * one held internally, and leaves all fetching, matching and writing to an adapter. sync() keys
 * the external points by identifier, then walks the internal points, pairs each one with its
 * external match and removes that match from the map. Paired records are updated in one direction;
 * unpaired internal records are either pushed out or removed. External points still unpaired
 * afterwards are imported or removed, unless they fall before the context's earliest allowed
 * timestamp. The result is true if any adapter write reported a change.
 */
package com.solveren.common.android.externalDataSync;

import android.content.Context;

import com.solveren.common.utils.CollectionUtils;

import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;

public class ExternalDataSync<TExternalType, TInternalType, TIdentifierType>
{
	private final IDataSyncContext syncContext;
	private final IDataAdapter<TExternalType, TInternalType, TIdentifierType> dataAdapter;
	
	public interface IDataSyncContext
	{
		public Context getContext();
		public int getSyncWindowInDays();
		public long getEarliestAllowedSyncTimestamp();
	}
	
	/**
	 * Each write method returns true when it changed data, and sync() ORs these results together.
	 * Identifiers are used as hash map keys, so TIdType needs consistent equals and hashCode.
	 */
	public interface IDataAdapter<TEType, TIType, TIdType>
	{
		public List<TEType> getExternalDataPoints(IDataSyncContext context, LocalDate since);
		public TIdType getIdentifierForExternalDataPoint(TEType externalDataPoint);
		public boolean isExternalDataPointAttributedToNoom(TEType externalDataPoint);
		public long getTimestampForExternalDataPoint(TEType externalDataPoint);
		public List<TIType> getInternalDataPoints(IDataSyncContext context, LocalDate since);
		public TIdType getIdentifierForInternalDataPoint(TIType internalDataPoint);
		public boolean isInternalDataPointAttributedToExternalSource(TIType internalDataPoint);
		public boolean updateInternal(IDataSyncContext context, TEType from, TIType to);
		public boolean addInternal(IDataSyncContext context, TEType from);
		public boolean removeInternal(IDataSyncContext context, TIType to);
		public boolean updateExternal(IDataSyncContext context, TIType from, TEType to);
		public boolean addExternal(IDataSyncContext context, TIType from);
		public boolean removeExternal(IDataSyncContext context, TEType to);
	}
	
	public ExternalDataSync(IDataSyncContext syncContext, IDataAdapter<TExternalType, TInternalType, TIdentifierType> dataAdapter)
	{
		this.syncContext = syncContext;
		this.dataAdapter = dataAdapter;
	}
	
	public boolean sync()
	{
		boolean modifiedData = false;
		
		// A window of 7 gives the date one week before today, and both fetches use this same date.
		LocalDate updatedSince = LocalDate.now().minusDays(syncContext.getSyncWindowInDays());
		
		// Fetch all of the external and internal data points stored within the sync window.
		List<TExternalType> externalDataPoints = dataAdapter.getExternalDataPoints(syncContext, updatedSince);
		// A null list stops the sync with nothing written and false returned; an empty list still
		// lets the internal pass run.
		if (externalDataPoints == null)
			return modifiedData;
		
		Map<TIdentifierType, TExternalType> unresolvedExternals = CollectionUtils.mapFromCollection(externalDataPoints, new CollectionUtils.KeyBuilder<TIdentifierType, TExternalType>()
		{
			@Override
			public TIdentifierType getKey(int index, TExternalType externalDataPoint)
			{
				return dataAdapter.getIdentifierForExternalDataPoint(externalDataPoint);
			}
		});
		
		List<TInternalType> internalDataPoints = dataAdapter.getInternalDataPoints(syncContext, updatedSince);
		// Returning here also skips the leftover-external pass, so nothing is imported or removed.
		if (internalDataPoints == null)
			return modifiedData;
		
		for (TInternalType internalDataPoint : internalDataPoints)
		{
			TIdentifierType identifier = dataAdapter.getIdentifierForInternalDataPoint(internalDataPoint);
			// Removing the entry rather than only reading it means each external point pairs with
			// at most one internal point, and the map ends up holding only externals that no
			// internal point claimed.
			TExternalType matchingExternalDataPoint = unresolvedExternals.remove(identifier);
			// The internal record's attribution picks the direction: if it is attributed to the
			// external source, the external copy overwrites it; otherwise the internal copy is
			// pushed out.
			if (matchingExternalDataPoint != null)
				// External and internal data match, make sure their properties match
				if (dataAdapter.isInternalDataPointAttributedToExternalSource(internalDataPoint))
					modifiedData |= dataAdapter.updateInternal(syncContext, matchingExternalDataPoint, internalDataPoint);
				else
					modifiedData |= dataAdapter.updateExternal(syncContext, internalDataPoint, matchingExternalDataPoint);
			else
				if (dataAdapter.isInternalDataPointAttributedToExternalSource(internalDataPoint))
					modifiedData |= dataAdapter.removeInternal(syncContext, internalDataPoint);
				else
					modifiedData |= dataAdapter.addExternal(syncContext, internalDataPoint);
		}
		
		long earliestAllowedTimestamp = syncContext.getEarliestAllowedSyncTimestamp();
		// Points older than the earliest allowed timestamp are left alone. Newer ones are removed
		// from the source when the adapter's attribution check on the external point returns true,
		// and otherwise imported.
		for (TExternalType unresolvedExternal : unresolvedExternals.values())
			// If the unresolved external data point is not older than the earliest allowed timestamp.
			if (dataAdapter.getTimestampForExternalDataPoint(unresolvedExternal) >= earliestAllowedTimestamp)
				if (dataAdapter.isExternalDataPointAttributedToNoom(unresolvedExternal))
					modifiedData |= dataAdapter.removeExternal(syncContext, unresolvedExternal);
				else
					modifiedData |= dataAdapter.addInternal(syncContext, unresolvedExternal);

		return modifiedData;
	}
}
