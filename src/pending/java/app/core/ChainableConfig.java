package app.core;

/**
 * Estende a interface Configurable e define o método withKey para permitir a configuração encadeada.
 */
public interface ChainableConfig extends Configurable {

    /**
     * @param chave o identificador para a configuração
     * @return uma instância de ChainableConfig
     */
    ChainableConfig withKey(String chave);
}
