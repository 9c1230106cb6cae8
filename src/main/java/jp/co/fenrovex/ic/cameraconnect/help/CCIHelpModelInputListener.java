package jp.co.fenrovex.ic.cameraconnect.help;

/**
 * モデル名入力リスナー
 */
public interface CCIHelpModelInputListener {

    /**
     * ユーザのモデル名入力結果をモデル名とPIDと共に返却する
     * @param name ユーザ入力モデル名(候補一致なし)また、ユーザ入力モデル名に対する候補一致したモデル名(候補一致あり)
     * @param pid  ユーザ入力モデル名に対するPID（候補一致あり）/ null（候補一致なし）
     */
    void onInputResult(String name, String pid);
}
