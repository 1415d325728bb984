package app.core

/**
 * The seedling card producer that SeedlingCardHelper picks on OS version 34 and later; it builds the
 * capsule data as its parent does.
 */
class SeedlingCardDataProducerExtended(
    deviceIconConverter: DeviceIconConverterApi,
    devicesManagerUsecase: DeviceRegistry,
    path: CachePathProvider,
) : SeedlingCardDataProducer(deviceIconConverter, devicesManagerUsecase, path)
