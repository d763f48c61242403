package com.dalnotix.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the error codes the site9 server returns and arranges them in a tree: each code has at
 * most one parent, and isKindOfError walks from a code up to the top. HTTP_BAD_REQUEST,
 * INTERNAL_ERROR, AUTHENTICATION_REQUIRED, CONFLICT_ERROR, RESOURCE_NOT_FOUND and
 * SERVICE_UNAVAILABLE have no parent entry and sit at the top.
 */
public class ApiErrorCode {
    
    /**
     * Created before the static block below runs, so construction must not touch codeParentMap,
     * which is still null at that point.
     */
    public static ApiErrorCode instance = new ApiErrorCode();
    /**
     * Maps a code to its direct parent. Because put replaces, a code listed twice keeps only its
     * last parent. The map must stay free of cycles: a loop makes isKindOfError recurse until the
     * stack overflows whenever the candidate kind is not on the loop.
     */
    public static Map<String, String> codeParentMap;
    
    /**
     * The constants used here are declared further down, which works because they are compile-time
     * constant strings and are inlined. If one were computed at run time instead, it would still
     * be null when this block runs and put would store it under a null key.
     */
    static
    {
        codeParentMap = new HashMap<String, String>();
        // Expired tokens and device problems all lead to AUTHENTICATION_REQUIRED, so one check for
        // that kind covers the cases where the callsite must re-authenticate.
        codeParentMap.put(ApiErrorCode.ACCESS_TOKEN_EXPIRED,        ApiErrorCode.AUTHENTICATION_REQUIRED);
        // ACCOUNT_DISABLED falls under INVALID_REQUEST, not AUTHENTICATION_REQUIRED, so a check
        // for re-authentication returns false for it.
        codeParentMap.put(ApiErrorCode.ACCOUNT_DISABLED,            ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.BUILD_ALREADY_COMPLETED,     ApiErrorCode.INVALID_REQUEST);
        // Build and content conflict codes end at CONFLICT_ERROR, which has no entry.
        codeParentMap.put(ApiErrorCode.BUILD_EXISTS,                ApiErrorCode.CONFLICT_ERROR);
        codeParentMap.put(ApiErrorCode.BUILD_LOCK_TIMEOUT,          ApiErrorCode.CONFLICT_ERROR);
        codeParentMap.put(ApiErrorCode.BUNDLE_HISTORY_NOT_OWNED,    ApiErrorCode.INVALID_REQUEST);
        // CAPACITY_REACHED is the only code under SERVICE_UNAVAILABLE.
        codeParentMap.put(ApiErrorCode.CAPACITY_REACHED,            ApiErrorCode.SERVICE_UNAVAILABLE);
        codeParentMap.put(ApiErrorCode.CHECKOUT_NOT_STARTED,        ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.COMPATIBLE_BUNDLE_NOT_FOUND, ApiErrorCode.RESOURCE_NOT_FOUND);
        codeParentMap.put(ApiErrorCode.CONTENT_CONFLICT_EXCEPTION,  ApiErrorCode.CONFLICT_ERROR);
        codeParentMap.put(ApiErrorCode.CONTENT_OVERWRITE_EXCEPTION, ApiErrorCode.CONFLICT_ERROR);
        // Two hops: CONTENT_VALIDATION_ERROR goes to STORE_EXCEPTION, which maps to
        // INVALID_REQUEST and then HTTP_BAD_REQUEST, so it counts as an invalid request, not an
        // internal error.
        codeParentMap.put(ApiErrorCode.CONTENT_VALIDATION_ERROR,    ApiErrorCode.STORE_EXCEPTION);
        codeParentMap.put(ApiErrorCode.COUPON_ALREADY_APPLIED,      ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.CYCLIC_GROUP_REFERENCE,      ApiErrorCode.INVALID_REQUEST);
        // DATASTORE_EXCEPTION is itself a child of INTERNAL_ERROR, so the datastore, memcache and
        // redis codes are all internal errors.
        codeParentMap.put(ApiErrorCode.DATASTORE_EXCEPTION,         ApiErrorCode.INTERNAL_ERROR);
        codeParentMap.put(ApiErrorCode.DATASTORE_OBJECT_NOT_FOUND,  ApiErrorCode.DATASTORE_EXCEPTION);
        codeParentMap.put(ApiErrorCode.DEFAULT_PASSWORD_ERROR,      ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.DELETED_REVISION,            ApiErrorCode.RESOURCE_NOT_FOUND);
        codeParentMap.put(ApiErrorCode.DEPRECATED,                  ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.DEVICE_BANNED,               ApiErrorCode.AUTHENTICATION_REQUIRED);
        codeParentMap.put(ApiErrorCode.DEVICE_DEREGISTERED,         ApiErrorCode.AUTHENTICATION_REQUIRED);
        codeParentMap.put(ApiErrorCode.DEVICE_LIMIT_EXCEEDED,       ApiErrorCode.AUTHENTICATION_REQUIRED);
        // Purchase codes reach INVALID_REQUEST through INVALID_PURCHASE, so they match either
        // kind.
        codeParentMap.put(ApiErrorCode.DUPLICATE_PURCHASE,          ApiErrorCode.INVALID_PURCHASE);
        codeParentMap.put(ApiErrorCode.EMAIL_ALREADY_EXISTS,        ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.EXHAUSTED_GROUP_PURCHASE,    ApiErrorCode.INVALID_PURCHASE);
        codeParentMap.put(ApiErrorCode.EXPIRED_COUPON,              ApiErrorCode.INVALID_COUPON);
        codeParentMap.put(ApiErrorCode.EXPIRED_PASSWORD_RESET_TOKEN,ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.FACEBOOK_ACCOUNT_ALREADY_USED,ApiErrorCode.INVALID_REQUEST);
        // FILE_ALREADY_EXISTS reaches INTERNAL_ERROR through FILESTORE_EXCEPTION, while
        // FILE_DOES_NOT_EXIST reaches RESOURCE_NOT_FOUND instead.
        codeParentMap.put(ApiErrorCode.FILE_ALREADY_EXISTS,         ApiErrorCode.FILESTORE_EXCEPTION);
        codeParentMap.put(ApiErrorCode.FILE_DOES_NOT_EXIST,         ApiErrorCode.RESOURCE_NOT_FOUND);
        codeParentMap.put(ApiErrorCode.FILESTORE_EXCEPTION,         ApiErrorCode.INTERNAL_ERROR);
        // Deepest chain in the map, four hops: FIRST_PURCHASE_ONLY_COUPON to
        // NOT_APPLICABLE_COUPON, INVALID_COUPON, INVALID_REQUEST, then HTTP_BAD_REQUEST. Recursion
        // depth in isKindOfError grows with this length.
        codeParentMap.put(ApiErrorCode.FIRST_PURCHASE_ONLY_COUPON,  ApiErrorCode.NOT_APPLICABLE_COUPON);
        codeParentMap.put(ApiErrorCode.GROUP_MEMBERSHIP_ALREADY_EXISTS,     ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.GROUP_MEMBERSHIP_CYCLE,      ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.IMAGE_TOO_LARGE,             ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INSTITUTION_ALREADY_EXISTS,  ApiErrorCode.INVALID_REQUEST);
        // Invalid access tokens sit under INVALID_ARGUMENT, not AUTHENTICATION_REQUIRED:
        // isKindOfError(INVALID_ACCESS_TOKEN, AUTHENTICATION_REQUIRED) is false, while checking
        // against INVALID_REQUEST is true.
        codeParentMap.put(ApiErrorCode.INVALID_ACCESS_TOKEN,        ApiErrorCode.INVALID_ARGUMENT);
        codeParentMap.put(ApiErrorCode.INVALID_ACCESS_TOKEN_TYPE,   ApiErrorCode.INVALID_ARGUMENT);
        // INVALID_ARGUMENT has its own parent, so every code under it is also an INVALID_REQUEST
        // and an HTTP_BAD_REQUEST.
        codeParentMap.put(ApiErrorCode.INVALID_ARGUMENT,            ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_COUPON,              ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_CREDENTIALS,         ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_DEVICE_TYPE,         ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_EMAIL_ADDRESS,       ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_FACEBOOK_ACCESS_TOKEN, ApiErrorCode.INVALID_ARGUMENT);
        codeParentMap.put(ApiErrorCode.INVALID_FACEBOOK_PROFILE,    ApiErrorCode.INVALID_ARGUMENT);
        codeParentMap.put(ApiErrorCode.INVALID_IMAGE_FORMAT,        ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_IP_RANGES,           ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_PATTERN_NAME,        ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_PURCHASE,            ApiErrorCode.INVALID_REQUEST);
        // Most chains end here: INVALID_REQUEST leads to HTTP_BAD_REQUEST, which has no entry and
        // so ends the walk.
        codeParentMap.put(ApiErrorCode.INVALID_REQUEST,             ApiErrorCode.HTTP_BAD_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_REVISION,            ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_ROLE_NAME,           ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_SHORTNAME,           ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_USER_GROUP_NAME,     ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.INVALID_USER_PARAMETERS,     ApiErrorCode.INVALID_ARGUMENT);
        codeParentMap.put(ApiErrorCode.KILL_SWITCH,                 ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.LIMITED_COUPON_EXHAUSTED,    ApiErrorCode.INVALID_COUPON);
        codeParentMap.put(ApiErrorCode.LOCK_ALREADY_EXISTS,         ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.LOGIN_ATTEMPT_EXCEEDED,      ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.MAPPER_IMPORT_EXISTS,        ApiErrorCode.CONFLICT_ERROR);
        codeParentMap.put(ApiErrorCode.MARKETING_NAME_ALREADY_EXISTS,ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.MEMCACHE_EXCEPTION,          ApiErrorCode.DATASTORE_EXCEPTION);
        // Three hops: MEMCACHE_EXCEPTION, DATASTORE_EXCEPTION, then INTERNAL_ERROR, so this code
        // matches those three kinds besides itself.
        codeParentMap.put(ApiErrorCode.MEMCACHE_OBJECT_TOO_LARGE_EXCEPTION, ApiErrorCode.MEMCACHE_EXCEPTION);
        codeParentMap.put(ApiErrorCode.MISSING_PURCHASE,            ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.MODEL_VALIDATION_ERROR,      ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.NOT_POST,                    ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.NOT_APPLICABLE_COUPON,       ApiErrorCode.INVALID_COUPON);
        codeParentMap.put(ApiErrorCode.PASSWORD_NOT_SET,            ApiErrorCode.INVALID_ARGUMENT);
        codeParentMap.put(ApiErrorCode.POST_WITH_COMMENTS,          ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.PRIVATE_POST,                ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.PURCHASE_VERIFICATION_ERROR, ApiErrorCode.INVALID_PURCHASE);
        codeParentMap.put(ApiErrorCode.REDIS_EXCEPTION,             ApiErrorCode.DATASTORE_EXCEPTION);
        codeParentMap.put(ApiErrorCode.REFRESH_TOKEN_EXPIRED,       ApiErrorCode.AUTHENTICATION_REQUIRED);
        codeParentMap.put(ApiErrorCode.RESOURCE_ALREADY_EXISTS,     ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.ROLE_NAME_ALREADY_EXISTS,    ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.SCHEMA_REQUEST_EXCEPTION,    ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.SCHEMA_VALIDATION_ERROR,     ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.SEARCH_TERM_EXCEPTION,       ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.SHARD_NOT_FOUND,             ApiErrorCode.RESOURCE_NOT_FOUND);
        // STORE_EXCEPTION points to INVALID_REQUEST, so changing its parent also moves
        // CONTENT_VALIDATION_ERROR and TIMEOUT_EXCEPTION.
        codeParentMap.put(ApiErrorCode.STORE_EXCEPTION,             ApiErrorCode.INVALID_REQUEST);
        // SUBSCRIPTION_ALREADY_EXISTS reaches INVALID_REQUEST through RESOURCE_ALREADY_EXISTS, so
        // it also matches a check for that kind.
        codeParentMap.put(ApiErrorCode.SUBSCRIPTION_ALREADY_EXISTS, ApiErrorCode.RESOURCE_ALREADY_EXISTS);
        // Both subversion errors are internal errors, while SVN_REPO_NOT_READY counts as
        // RESOURCE_NOT_FOUND.
        codeParentMap.put(ApiErrorCode.SVN_CLIENT_ERROR,            ApiErrorCode.INTERNAL_ERROR);
        codeParentMap.put(ApiErrorCode.SVN_ERROR,                   ApiErrorCode.INTERNAL_ERROR);
        codeParentMap.put(ApiErrorCode.SVN_REPO_NOT_READY,          ApiErrorCode.RESOURCE_NOT_FOUND);
        // A timeout counts as a store error and then an invalid request; it does not match
        // SERVICE_UNAVAILABLE or INTERNAL_ERROR.
        codeParentMap.put(ApiErrorCode.TIMEOUT_EXCEPTION,           ApiErrorCode.STORE_EXCEPTION);
        codeParentMap.put(ApiErrorCode.UNSUPPORTED_VERSION,         ApiErrorCode.INVALID_REQUEST);
        codeParentMap.put(ApiErrorCode.USER_GROUP_NAME_ALREADY_EXISTS,ApiErrorCode.INVALID_REQUEST);
        // Codes with no entry, such as CONNECTION_ERROR, INVALID_FOR_SITE, NOT_IMPLEMENTED,
        // PERMISSION_DENIED, RESOURCE_STILL_PROCESSING and MULTIGET_LIMIT_ERROR, match only
        // themselves.
        codeParentMap.put(ApiErrorCode.USER_MEMBERSHIP_ALREADY_EXISTS,ApiErrorCode.INVALID_REQUEST);
    }
    
    /**
     * Returns true if errorCode equals candidateKind or descends from it
     * through the chain of parent error codes.
     */
    public static boolean isKindOfError(String errorCode, String candidateKind)
    {
        // Reference check first: matches the same constant without calling equals, and makes two
        // nulls a match.
        if (errorCode == candidateKind) return true;
        // Ends the walk: get returns null for a code with no parent entry, including any unknown
        // code from the server, and that null never matches a non-null kind.
        if (errorCode == null || candidateKind == null) return false;
        // Value comparison for codes built at run time, which are not the same object as the
        // constant.
        if (errorCode.equals(candidateKind)) return true;
        // Direction matters: the first argument climbs toward the root, so
        // isKindOfError(INVALID_REQUEST, INVALID_ARGUMENT) is false although the reverse is true.
        return isKindOfError(codeParentMap.get(errorCode), candidateKind);
    }
    
    /**
     * A site9 error that indicates that an access token has expired.
     */
    public static final String ACCESS_TOKEN_EXPIRED = "AccessTokenExpired";
    
    /**
     * A site9 error that indicates that the user's account is disabled.
     */
    public static final String ACCOUNT_DISABLED = "AccountDisabled";

    /**
     * A site9 error that indicates that the callsite must re-authenticate via oauth
     */
    public static final String AUTHENTICATION_REQUIRED = "AuthenticationRequired";

    /**
     * A site9 error that indicates that the user had already completed the build step.
     */
    public static final String BUILD_ALREADY_COMPLETED = "BuildAlreadyCompleted";

    /**
     * A site9 error that indicates that the build steps could not be completed at
     * this time. It may be reattempted later.
     */
    public static final String BUILD_EXISTS = "BuildExists";

    /**
     * A site9 error that indicates that the build steps could not be completed because
     * the user's build lock could not be acquired. It may be reattempted later.
     */
    public static final String BUILD_LOCK_TIMEOUT = "BuildLockTimeout";

    /**
     * A site9 error that indicates that the user tried to load or write bundle history objects that
     * they were not owners of.
     */
    public static final String BUNDLE_HISTORY_NOT_OWNED = "BundleHistoryNotOwned";

    /**
     * A site9 error that indicates a site9 resource has reached its maximum capacity.
     * Deleting resources associated with the site will free up capacity.
     */
    public static final String CAPACITY_REACHED = "CapacityReached";

    /**
     * A site9 error that indicates that the user tried committing before starting a checkout.
     */
    public static final String CHECKOUT_NOT_STARTED = "CheckoutNotStarted";

    /**
     * A site9 error that indicates that the user wanted a the most up-to-date compatible bundle, but
     * none could be found.
     */
    public static final String COMPATIBLE_BUNDLE_NOT_FOUND = "CompatibleBundleNotFound";

    /**
     * A site9 error that indicates that a client in a conflicting state tried to
     * perform an operation
     */
    public static final String CONFLICT_ERROR = "ConflictError";

    /**
     * A site9 error that indicates that an attempt to connect to a service
     * failed.
     */
    public static final String CONNECTION_ERROR = "ConnectionError";

    /**
     * A site9 error that indicates that two versions of content had the same shortname.
     */
    public static final String CONTENT_CONFLICT_EXCEPTION = "ContentConflictException";

    /**
     * A site9 error that indicates that a fresh copy of a file already exists as an older version.
     */
    public static final String CONTENT_OVERWRITE_EXCEPTION = "ContentOverwriteException";

    /**
     * A site9 error that indicates that there was a validation error for the contents of a file.
     */
    public static final String CONTENT_VALIDATION_ERROR = "ContentValidationError";

    /**
     * A site9 error that indicates that the coupon has already been applied to the principal or purchase.
     */
    public static final String COUPON_ALREADY_APPLIED = "CouponAlreadyApplied";

    /**
     * A site9 error that indicates that a members or subgroups parameter given to a users group
     * would create a reference cycle or is self-referencing.
     */
    public static final String CYCLIC_GROUP_REFERENCE = "CyclicGroupReference";

    /**
     * A site9 error that indicates a problem occurred with the motif datastore.
     */
    public static final String DATASTORE_EXCEPTION = "DatastoreException";

    /**
     * A site9 error that indicates that the requested datastore object does not exist.
     */
    public static final String DATASTORE_OBJECT_NOT_FOUND = "DatastoreObjectNotFound";

    /**
     * A site9 error that indicates there was an attempt to set a default password
     * (or an admin setting force_password_change to 't')
     */
    public static final String DEFAULT_PASSWORD_ERROR = "DefaultPasswordError";

    /**
     * A site9 error that indicates that the user tried to load a deleted revision of a file.
     */
    public static final String DELETED_REVISION = "DeletedRevision";

    /**
     * A site9 error that indicates that the resource in question has been deprecated
     */
    public static final String DEPRECATED = "Deprecated";

    /**
     * A site9 error that indicates that a user is banned from performing this action
     * by either a user-based or org-based limit on the number of devices which can be used.
     */
    public static final String DEVICE_BANNED = "DeviceBanned";

    /**
     * A site9 error that indicates that a specified device is deregistered.
     */
    public static final String DEVICE_DEREGISTERED = "DeviceDeregistered";

    /**
     * A site9 error that indicates that a specified device puts the user over
     * the organization limit on the number of available devices.
     */
    public static final String DEVICE_LIMIT_EXCEEDED = "DeviceLimitExceeded";

    /**
     * A site9 error that indicates that a principal has already purchased the item it
     * is now trying to purchase.
     */
    public static final String DUPLICATE_PURCHASE = "DuplicatePurchase";

    /**
     * A site9 error that indicates that an email address is associated
     * with another user account.
     */
    public static final String EMAIL_ALREADY_EXISTS = "EmailAlreadyExists";

    /**
     * A site9 error that indicates that the group-based coupon has been used
     * the maximum number of times already.
     */
    public static final String EXHAUSTED_GROUP_PURCHASE = "ExhaustedGroupPurchase";

    /**
     * A site9 error that indicates that the coupon has already reached its quantity
     * or expiry date.
     */
    public static final String EXPIRED_COUPON = "ExpiredCoupon";

    /**
     * A site9 error that indicates that the token used to reset the site password has already
     * been used.
     */
    public static final String EXPIRED_PASSWORD_RESET_TOKEN = "ExpiredPasswordResetToken";

    /**
     * A site9 error that indicates that a facebook account is already associated
     * with another user account.
     */
    public static final String FACEBOOK_ACCOUNT_ALREADY_USED = "FacebookAccountAlreadyUsed";

    /**
     * A site9 error that indicates that the user tried to write to a path that is already
     * written to.
     */
    public static final String FILE_ALREADY_EXISTS = "FileAlreadyExists";

    /**
     * A site9 error that indicates that the user tried to load a file that does not exist.
     */
    public static final String FILE_DOES_NOT_EXIST = "FileDoesNotExist";

    /**
     * A site9 error that indicates a problem with the sharded filestore datastore.
     */
    public static final String FILESTORE_EXCEPTION = "FilestoreException";

    /**
     * A site9 error that indicates the coupon associated with the purchase is a first-purchase-only
     * coupon, but the action was not the purchase's principal's first purchase
     */
    public static final String FIRST_PURCHASE_ONLY_COUPON = "FirstPurchaseOnlyCoupon";

    /**
     * A site9 error that indicates that the user tried to add themselves to a group they
     * are already a member of.
     */
    public static final String GROUP_MEMBERSHIP_ALREADY_EXISTS = "GroupMembershipAlreadyExists";

    /**
     * A site9 error that indicates that a members or subgroups parameter given to a users group
     * would create a reference cycle or is self-referencing.
     */
    public static final String GROUP_MEMBERSHIP_CYCLE = "GroupMembershipCycle";

    /**
     * A site9 error that indicates an HTTP bad request.
     */
    public static final String HTTP_BAD_REQUEST = "HTTPBadRequest";

    /**
     * A site9 error that indicates that the request was rejected
     * because the image is too large. It is also possible that
     * the 'large' version or tiles of the image could be too large.
     */
    public static final String IMAGE_TOO_LARGE = "ImageTooLarge";

    /**
     * A site9 error that indicates a problem with an institution create command.
     */
    public static final String INSTITUTION_ALREADY_EXISTS = "InstitutionAlreadyExists";

    /**
     * A site9 error that indicates an internal server error.
     */
    public static final String INTERNAL_ERROR = "InternalError";
    
    /**
     * A site9 error that indicates a problem with a site's IP range specification.
     */
    public static final String INVALID_IP_RANGES = "InvalidIpRanges";

    /**
     * A site9 error that indicates an access_token is invalid.
     */
    public static final String INVALID_ACCESS_TOKEN = "InvalidAccessToken";
    
    /**
     * A site9 error that indicates an access_token of a wrong type was used.
     */
    public static final String INVALID_ACCESS_TOKEN_TYPE = "InvalidAccessTokenType";

    /**
     * A site9 error that indicates that the request did not contain valid arguments.
     */
    public static final String INVALID_ARGUMENT = "InvalidArgument";

    /**
     * A site9 error that indicates that the coupon does not exist.
     */
    public static final String INVALID_COUPON = "InvalidCoupon";

    /**
     * A site9 error that indicates that the given user credentials are invalid.
     */
    public static final String INVALID_CREDENTIALS = "InvalidCredentials";

    /**
     * A site9 error that indicates that a specified device has an invalid device_type.
     */
    public static final String INVALID_DEVICE_TYPE = "InvalidDeviceType";

    /**
     * A site9 error that indicates that the requested update would result
     * in an invalid email address.
     */
    public static final String INVALID_EMAIL_ADDRESS = "InvalidEmailAddress";

    /**
     * A site9 error that indicates that the given Facebook access token is invalid.
     */
    public static final String INVALID_FACEBOOK_ACCESS_TOKEN = "InvalidFacebookAccessToken";

    /**
     * A site9 error that indicates that the user's Facebook profile is not publicly
     * available (Full Name and Email).
     */
    public static final String INVALID_FACEBOOK_PROFILE = "InvalidFacebookProfile";

    /**
     * A site9 error that indicates that the request is not valid for the site.
     */
    public static final String INVALID_FOR_SITE = "InvalidForSite";

    /**
     * A site9 error that indicates that the image is corrupt or cannot be decoded.
     */
    public static final String INVALID_IMAGE_FORMAT = "InvalidImageFormat";

    /**
     * A site9 error that indicates that the pattern name contains invalid characters.
     */
    public static final String INVALID_PATTERN_NAME = "InvalidPatternName";

    /**
     * A site9 error that indicates a problem with a purchase.
     */
    public static final String INVALID_PURCHASE = "InvalidPurchase";

    /**
     * A site9 error that indicates a malformed or illegal request.
     */
    public static final String INVALID_REQUEST = "InvalidRequest";

    /**
     * A site9 error that indicates that the user tried to overwrite a file with the wrong revision number.
     * The value of extra will have the file's newest revision number.
     */
    public static final String INVALID_REVISION = "InvalidRevision";

    /**
     * A site9 error that indicates that the role name contains invalid characters.
     */
    public static final String INVALID_ROLE_NAME = "InvalidRoleName";

    /**
     * A site9 error that indicates that the shortname contains invalid characters.
     */
    public static final String INVALID_SHORTNAME = "InvalidShortname";

    /**
     * A site9 error that indicates that the user group name contains invalid characters.
     */
    public static final String INVALID_USER_GROUP_NAME = "InvalidUserGroupName";

    /**
     * A site9 error that indicates that the request did not contain valid user parameters.
     */
    public static final String INVALID_USER_PARAMETERS = "InvalidUserParameters";

    /**
     * A site9 error that indicates that the api call has been disabled for the app.
     */
    public static final String KILL_SWITCH = "KillSwitch";

    /**
     * A site9 error that indicates that the coupon has already reached its quantity
     * or expiry date.
     */
    public static final String LIMITED_COUPON_EXHAUSTED = "LimitedCouponExhausted";
    
    /**
     * A site9 error that indicates that a lock already exists
     * and we cannot establish a new lock with the parameters given.
     */
    public static final String LOCK_ALREADY_EXISTS = "LockAlreadyExists";

    /**
     * A site9 error that indicates that the user has exceeded the number
     * of consecutive invalid password attempts allowed.
     */
    public static final String LOGIN_ATTEMPT_EXCEEDED = "LoginAttemptExceeded";

    /**
     * Indicates that a mapper generate command on Site9 has already been called for the object specified.
     */
    public static final String MAPPER_IMPORT_EXISTS = "MapperImportExists";

    /**
     * A site9 error that indicates that the requested update would result
     * in a duplicate marketing_name.
     */
    public static final String MARKETING_NAME_ALREADY_EXISTS = "MarketingNameAlreadyExists";

    /**
     * A site9 error that indicates a problem occurred with a memcache operation.
     */
    public static final String MEMCACHE_EXCEPTION = "MemcacheException";

    /**
     * A site9 error that indicates that an object is too large to be stored in the memcache.
     */
    public static final String MEMCACHE_OBJECT_TOO_LARGE_EXCEPTION = "MemcacheObjectTooLargeException";

    /**
     * A site9 error that indicates the a give UUID did not match with a purchase stored in site9.
     */
    public static final String MISSING_PURCHASE = "MissingPurchase";

    /**
     * A site9 error that indicates that there was a validation error when saving a model
     * to the underlying datastore.
     */
    public static final String MODEL_VALIDATION_ERROR = "ModelValidationError";

    /**
     * A site9 error that indicates that we tried to get a feed from a post's comments,
     * but the object we received was not a post.
     */
    public static final String NOT_POST = "NotAPost";

    /**
     * A site9 error that indicates that an unspecified coupon error occurred.
     */
    public static final String NOT_APPLICABLE_COUPON = "NotApplicableCoupon";

    /**
     * A site9 error that indicates that the requested operation is not implemented.
     */
    public static final String NOT_IMPLEMENTED = "NotImplemented";

    /**
     * A site9 error that indicates that a password must be present to be used.
     */
    public static final String PASSWORD_NOT_SET = "PasswordNotSet";

    /**
     * A site9 error that indicates the user does not have permission to perform the requested
     * action.
     */
    public static final String PERMISSION_DENIED = "PermissionDenied";

    /**
     * A site9 error that indicates that we tried to get a feed from a post's comments,
     * but the given post had comments of its own.
     */
    public static final String POST_WITH_COMMENTS = "PostWithComments";

    /**
     * A site9 error that indicates that a post belongs to a private feed
     * and was tried to be loaded without authentication.
     */
    public static final String PRIVATE_POST = "PrivatePost";

    /**
     * A site9 error indicating that an invalid product was included in the purchase package.
     */
    public static final String PURCHASE_VERIFICATION_ERROR = "PurchaseVerificationError";

    /**
     * A site9 error that indicates a problem occurred with a redis data store operation.
     */
    public static final String REDIS_EXCEPTION = "RedisException";

    /**
     * A site9 error that indicates that a refresh_token has expired.
     */
    public static final String REFRESH_TOKEN_EXPIRED = "RefreshTokenExpired";

    /**
     * A site9 error that indicates that a resource to be created already exists,
     * so no change has been made.
     */
    public static final String RESOURCE_ALREADY_EXISTS = "ResourceAlreadyExists";

    /**
     * The response message when a resource is not found.
     */
    public static final String RESOURCE_NOT_FOUND = "ResourceNotFound";

    /**
     * A site9 error that indicates that this resource is not yet available
     * and is currently being processed.
     */
    public static final String RESOURCE_STILL_PROCESSING = "ResourceStillProcessing";
    /**
     * A site9 error that indicates that the role name already exists.
     */
    public static final String ROLE_NAME_ALREADY_EXISTS = "RoleNameAlreadyExists";

    /**
     * A site9 error that indicates that the given schema document
     * was invalid.
     */
    public static final String SCHEMA_REQUEST_EXCEPTION = "SchemaRequestException";

    /**
     * A site9 error that indicates that there was a problem validating
     * a document against a schema.
     */
    public static final String SCHEMA_VALIDATION_ERROR = "SchemaValidationError";

    /**
     * A site9 error that indicates that a search term given to getSearchBundles() did
     * not conform to the site9's requirements.
     */
    public static final String SEARCH_TERM_EXCEPTION = "SearchTermException";

    /**
     * A site9 error that indicates that the service is unavailable.
     */
    public static final String SERVICE_UNAVAILABLE = "ServiceUnavailable";

    /**
     * A site9 error that indicates that a specified shard could not be loaded for some reason.
     */
    public static final String SHARD_NOT_FOUND = "ShardNotFound";

    /**
     * A site9 error that indicates a problem with the object store service.
     */
    public static final String STORE_EXCEPTION = "StoreException";

    /**
     * A site9 error that indicates that the resource requested to create already exists,
     * so no change has been made.
     */
    public static final String SUBSCRIPTION_ALREADY_EXISTS = "SubscriptionAlreadyExists";

    /**
     * A site9 error that indicates that the subversion client threw some other error than an invalid node.
     */
    public static final String SVN_CLIENT_ERROR = "SvnClientError";

    /**
     * A site9 error that indicates a general subversion error.
     */
    public static final String SVN_ERROR = "SvnError";

    /**
     * A site9 error that indicates that the repository exists but has not been set-up yet.
     */
    public static final String SVN_REPO_NOT_READY = "SvnRepoNotReady";
    
    /**
     * A site9 error that indicates that the api call has timed out.
     */
    public static final String TIMEOUT_EXCEPTION = "TimeoutException";
    
    /**
     * A site9 error that indicates that an api call failed because the client is using an
     * unserved version.
     */
    public static final String UNSUPPORTED_VERSION = "UnsupportedAPIVersion";

    /**
     * A site9 error that indicates that the requested update would result
     * in a duplicate name.
     */
    public static final String USER_GROUP_NAME_ALREADY_EXISTS = "UserGroupNameAlreadyExists";

    /**
     * A site9 error that indicates that the user tried to add themselves to the same group twice.
     */
    public static final String USER_MEMBERSHIP_ALREADY_EXISTS = "UserMembershipAlreadyExists";
    
    /**
     * A site9 error that indicates that a multiget request exceeded its limit.
     */
    public static final String MULTIGET_LIMIT_ERROR = "MultigetLimitError";


}
