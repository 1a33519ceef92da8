package com.solveren.android.common.aws;

/**
 * The bucket an upload goes into and the key pair that may write to it.
 */
public class AmazonBucketCredentials {
    public final String bucketName;
    public final String accessKeyId;
    public final String secretKey;

    public AmazonBucketCredentials(String bucketName, String accessKeyId, String secretKey) {
        this.bucketName = bucketName;
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }
}
