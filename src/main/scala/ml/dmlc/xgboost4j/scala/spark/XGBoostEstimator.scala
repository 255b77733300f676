package ml.dmlc.xgboost4j.scala.spark

import org.apache.spark.ml.Estimator

object WMLXGBoostClassfier {

  def accept(estimator: XGBoostEstimator): Boolean = {
    val objective = estimator.getObjective
    if (objective == null) {
      throw new IllegalArgumentException("objective is empty.")
    }
    // Anything that is not a regression, count or ranking objective counts as classification. A
    // null objective throws instead of being sorted.
    !(objective.equals("regression") || objective.startsWith("reg:") || objective == "count:poisson" ||
      objective.startsWith("rank:"))
  }

  def apply(estimator: XGBoostEstimator): Estimator[_] = {
    val classifier = XGBoostEstimator.setParams(new XGBoostClassifier(estimator.uid), estimator)
    val real = if (estimator.getObjective.startsWith("multi") && estimator.isDefined(estimator.getParam("num_class"))) {
      classifier.set(classifier.getParam("numClass"), estimator.getNumClass - 1)
    } else {
      classifier
    }
    new XGBoostClassifierWrapper(real)
  }
}

object WMLXGBoostRegressor {
  def accept(estimator: XGBoostEstimator): Boolean = {
    // This is the exact complement of the classifier test, so each non-null objective goes to
    // exactly one wrapper.
    !WMLXGBoostClassfier.accept(estimator)
  }

  def apply(estimator: XGBoostEstimator): Estimator[_] = {
    new XGBoostRegressorWrapper(
      XGBoostEstimator.setParams(new XGBoostRegressor(estimator.uid), estimator))
  }
}
