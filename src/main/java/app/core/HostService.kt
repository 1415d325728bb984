package app.core

/**
 * The cloud-config service of the per-host IP strategies (HostEntity rows), made by
 * CloudConfigCtrl.create for the IP switcher's host config.
 */
interface HostService
