package com.solveren.android.common.replication;

import java.util.UUID;

import org.json.JSONException;

/**
 * A table that can be replicated: TObjectType is the form one row takes in the upload request,
 * looked up by uuid.
 */
public interface IReplicatedTable<TObjectType> {

	public String getTableName();

	public String getReplicationRequestObjectName();

	// Marker for tables whose deletes are sent as an empty string instead of a uuid object.
	public interface IReplicatedAsString {};

	/**
	 * May return null, and the uploader then skips that insert or update.
	 */
	public TObjectType uuidToReplicationObject(UUID uuid) throws JSONException;

	public void executeInsertUpdateFromReplicatedObject(TObjectType replicatedObj, UUID uuid);

}
