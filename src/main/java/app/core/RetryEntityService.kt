package app.core

/**
 * The cloud-config service of the per-host retry entries (config code "RetryUrl"), made by
 * CloudConfigCtrl.create for the retry logic.
 */
interface RetryEntityService
