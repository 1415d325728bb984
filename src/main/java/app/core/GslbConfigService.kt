package app.core

/**
 * The cloud-config service of the GSLB entries (config code "GSLB"), made by CloudConfigCtrl.create
 * for the GSLB logic.
 */
interface GslbConfigService
